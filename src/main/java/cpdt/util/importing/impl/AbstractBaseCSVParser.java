package cpdt.util.importing.impl;

import cpdt.util.MessageIdentifier;
import cpdt.util.importing.ImportMessageBundle;
import cpdt.util.importing.ImportMessageId;
import cpdt.util.importing.ImportRecord;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Common parser functionality.
 */
public class AbstractBaseCSVParser
{
  /**
   * Quote character (<code>"</code>).
   */
  public static final char QUOTE = '"';

  /**
   * Comma character (<code>,</code>).
   */
  public static final char COMMA = ',';

  /**
   * The character used for separating fields.
   */
  private final char separatorChar;

  /**
   * The character used for quoting fields.
   */
  private final char quoteChar;

  /**
   * Constructor to use defaults of comma separated values, with values quoted when they contain
   * commas, double quotes and/or new lines.
   */
  public AbstractBaseCSVParser()
  {
    this(COMMA, QUOTE);
  }

  /**
   * For a set of delimited text supplied in string form, split them into separate string
   * entries based on the given separator and quote characters.
   * @param separatorChar is the character to use for separating fields.
   * @param quoteChar is the character used for quoting fields.
   */
  public AbstractBaseCSVParser(char separatorChar, char quoteChar)
  {
    this.separatorChar = separatorChar;
    this.quoteChar = quoteChar;
  }

  /**
   * Get the separator character.
   * @return the separatorChar constant for this object
   */
  public char getSeparatorChar()
  {
    return separatorChar;
  }

  /**
   * Get the quote character.
   * @return the quoteChar constant for this object
   */
  public char getQuoteChar()
  {
    return quoteChar;
  }

  /***************************************************************************
      POSSIBLE ERROR CASES
      No	Error Case	Error Type
      1	A required column is not found.	FieldNotFound
      2	A required field is empty.	MandatoryMissing
      3	Invalid data type (i.e. alphabet instead of number, non date value instead of date, non Y or N instead of Y or N, etc)	WrongDataType
      4	Length of the field exceeded.	WrongDataType
      5	Value string: the string is not found in the list.	WrongDataType
      6	The value is smaller or larger than the allowed range (for Number and Currency Type only).	OutOfRange
   ***************************************************************************/

  /**
   * Get the record type for the given token containing the number.
   * @param recTypeFieldValue is the field value holding the record type.
   * @return the record type when one can be derived, otherwise <code>-1</code>, indicating
   * invalid.
   */
  protected final int getRecordType(String recTypeFieldValue)
  {
    // Null and unparsable text both give -1, the same as the literal text "-1". Other negative
    // numbers are returned as parsed.
    if (recTypeFieldValue == null)
    {
      return -1;
    }

    int recType;
    try
    {
      recType = Integer.parseInt(recTypeFieldValue);
    }
    catch (Exception ex)
    {
      recType = -1;
    }

    return recType;
  }

  /**
   * Trim the given data down to the given maximum length.
   * @param value is the value to trim.
   * @param maxLength is the maximum length of the value.
   * @return the trimmed string
   */
  protected final String trim(String value, int maxLength)
  {
    // Only over-long values change, and only those are whitespace-trimmed after cutting. For
    // example, "abc def" with maxLength 4 becomes "abc", while a shorter value keeps its
    // surrounding spaces. A negative maxLength on a non-empty value makes substring throw.
    if (value != null)
    {
      if (value.length() > maxLength)
      {
        value = value.substring(0, maxLength).trim();
      }
    }

    return value;
  }

  /**
   * Convert the given string into a decimal, with all the necessary checking applied to the value.
   * @param value is the specific text to convert.
   * @param max is the maximum value for the field.
   * @param maxDecimals is the maximum number of decimals for the value.
   * @return the converted value, or <code>null</code> when there is none to convert.
   * @throws NumberFormatException when the text does not hold a valid decimal.
   */
  protected final BigDecimal getDecimal(String value, BigDecimal max, int maxDecimals)
        throws NumberFormatException
  {
    return getDecimal(value, max, maxDecimals, RoundingMode.DOWN);
  }

  /**
   * Convert the given string into a decimal, with all the necessary checking applied to the value.
   * @param value is the specific text to convert.
   * @param max is the maximum value for the field.
   * @param maxDecimals is the maximum number of decimals for the value.
   * @param roundingMode how to round the decimal.
   * @return the converted value, or <code>null</code> when there is none to convert.
   * @throws NumberFormatException when the text does not hold a valid decimal.
   */
  protected final BigDecimal getDecimal(String value, BigDecimal max, int maxDecimals,
        RoundingMode roundingMode)
        throws NumberFormatException
  {
    // Null means an empty field, because splitLine turns blank tokens into null. Empty text that
    // is not null reaches the BigDecimal constructor and throws NumberFormatException.
    if (value == null)
    {
      return null;
    }

    BigDecimal ret = new BigDecimal(value);
    // The order is: reject negatives, clamp to max, then set the scale. For example, "12.349" with
    // max 10 and 2 decimals gives 10.00. "3.456" with 2 decimals gives 3.45 under the default DOWN
    // mode. A value over max is silently clamped, not rejected.
    if (ret.signum() < 0)
    {
      throw new NumberFormatException("negative value");
    }
    if (max != null && ret.compareTo(max) > 0)
    {
      ret = max;
    }
    return ret.setScale(maxDecimals, roundingMode);
  }

  /**
   * Convert the given string into integer, with all the necessary checking applied to the value.
   * @param value is the specific text to convert.
   * @return the converted value, or <code>null</code> when there is none to convert.
   * @throws NumberFormatException when the text does not hold a valid number.
   */
  protected final Integer getInt(String value) throws NumberFormatException
  {
    if (value == null)
    {
      return null;
    }

    // Throws NumberFormatException for non-numeric text or values beyond int range. Zero is
    // accepted and negatives are rejected.
    Integer ret = Integer.valueOf(value);
    if (ret < 0)
    {
      throw new NumberFormatException("negative value");
    }
    return ret;
  }

  /**
   * Parse the single line given into a number of tokens separated by the defined delimiter.
   * @param nextLine is the line of import text to split.
   * @return an array containing the tokens making up the line of data given, with empty tokens
   * as <code>null</code>.
   */
  protected final String[] splitLine(String nextLine)
  {
    if (nextLine == null)
    {
      return null;
    }

    // Tokens are trimmed, even inside quotes, and blank tokens become null. A trailing separator
    // adds a final null token, and an empty line gives one null token. For example, a,"b,c",
    // ,"x""y" splits into "a", "b,c", null and x"y.
    List<String> tokensOnThisLine = new ArrayList<>();
    StringBuilder sb = new StringBuilder();
    boolean inQuotes = false;
    for (int i = 0; i < nextLine.length(); i++)
    {
      char c = nextLine.charAt(i);
      if (c == quoteChar)
      {
        // Inside quotes, a doubled quote becomes one literal quote, and both characters are
        // consumed.
        if(inQuotes
            && nextLine.length() > (i+1)
            && nextLine.charAt(i+1) == quoteChar)
        {
          sb.append(nextLine.charAt(i+1));
          i++;
        }
        else
        {
          // A quote outside that case opens or closes quoting. The separator is then taken
          // literally until quoting closes.
          inQuotes = !inQuotes;
          if(i > 2
              && nextLine.charAt(i-1) != separatorChar
              && nextLine.length() > (i+1)
              && nextLine.charAt(i+1) != separatorChar
          )
          {
            sb.append(c);
          }
        }
      }
      else if (c == separatorChar && !inQuotes)
      {
        String token = sb.toString().trim();
        if (token.isEmpty())
        {
          token = null;
        }
        tokensOnThisLine.add(token);
        sb = new StringBuilder();
      }
      else
      {
        sb.append(c);
      }
    }
    String token = sb.toString().trim();
    if (token.isEmpty())
    {
      token = null;
    }
    tokensOnThisLine.add(token);

    return tokensOnThisLine.toArray(new String[0]);
  }

  /**
   * Compose the given error configuration into an error message and add it to the record.
   * @param importRecord is the record to add the error to.
   * @param errorType is the error type to get the ID of the message for.
   * @param fieldNo is the reference of the field in error.
   */
  protected final void addError(ImportRecord importRecord, ErrorType errorType, int fieldNo)
  {
    ImportMessageId msgID;
    switch (errorType)
    {
      case FieldNotFound:
        msgID = ImportMessageId.CSV0004;
        break;

      case MandatoryMissing:
        msgID = ImportMessageId.CSV0006;
        break;

      case OutOfRange:
        msgID = ImportMessageId.CSV0005;
        break;

      case WrongDataType:
        msgID = ImportMessageId.CSV0004;
        break;

      default:
        // Reached only if a new ErrorType constant is added without a case here.
        throw new IllegalStateException(); // should never happen.
    }

    // Before a record's first error, a message carrying its row number is added, so field errors
    // follow a row-level heading.
    if (!importRecord.hasErrors())
    {
      importRecord.addError(ImportMessageBundle.getMessage(ImportMessageId.CSV0001,
          new Object[] { importRecord.getRowNo() }));
    }

    importRecord.addError(ImportMessageBundle.getMessage(msgID, new Object[] { fieldNo }));
  }

  /**
   * Compose the given error configuration into an error message and add it to the record.
   * @param importRecord is the record to add the error to.
   * @param fieldNo is the reference of the field in error.
   * @param errorID is the ID of the error messsage
   * @param parms are the parameters to the error message.
   */
  protected final void addError(ImportRecord importRecord, int fieldNo, MessageIdentifier errorID,
              Object ... parms)
  {
    if (!importRecord.hasErrors())
    {
      importRecord.addError(ImportMessageBundle.getMessage(ImportMessageId.CSV0001,
          new Object[] { importRecord.getRowNo() }));
    }

    importRecord.addError(ImportMessageBundle.getCustomMessage(errorID, fieldNo, parms));
  }

}
