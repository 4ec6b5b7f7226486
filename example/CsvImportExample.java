/*
 * Runs the library's CSV importer over the orders file named by the first argument, then prints
 * each imported order, the errors of each rejected record and the final counts. OrderImportHelper
 * builds the shared parts and hands them to the Importer. The record source reads the lines, and
 * OrderParser decides which of them are item children of an order. OrderProcessor fills one Order
 * per order record through the parser from the factory, then either counts and prints it or passes
 * the record to PrintingErrorHandler. An import that fails outright prints the bundle's message
 * instead of the counts.
 */
import cpdt.util.importing.CSVImportParserFactory;
import cpdt.util.importing.ImportErrorHandler;
import cpdt.util.importing.ImportException;
import cpdt.util.importing.ImportMessageBundle;
import cpdt.util.importing.ImportParser;
import cpdt.util.importing.ImportRecord;
import cpdt.util.importing.ImportRecordProcessor;
import cpdt.util.importing.ImportRecordSource;
import cpdt.util.importing.dao.ImportDAO;
import cpdt.util.importing.dao.passthrough.PassThroughImportDAOImpl;
import cpdt.util.importing.impl.AbstractBaseCSVParser;
import cpdt.util.importing.impl.AbstractImportErrorHandlerImpl;
import cpdt.util.importing.impl.CSVImportRecordSource;
import cpdt.util.importing.impl.ErrorType;
import cpdt.util.importing.impl.ImportHelper;
import cpdt.util.importing.impl.Importer;
import cpdt.util.importing.impl.SingleParserCSVImportParserFactory;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Imports the orders CSV file named on the command line, as a caller of the library does:
 * order lines (record type 1) each followed by their item lines (record type 2).
 */
public class CsvImportExample
{
  public static void main(String[] args)
  {
    Importer<Order> importer = new Importer<>(new OrderImportHelper(new File(args[0])));
    try
    {
      importer.doImport();
    }
    catch (ImportException ex)
    {
      // Formats the exception by its message id in both languages, as the import tests show for an
      // unreadable file; no counts are printed after such a failure.
      System.out.println(ImportMessageBundle.getApplicationMessage(ex, null));
      return;
    }
    // Total counts order records only, not their item lines, as the import tests show with parent
    // records.
    System.out.println("Total " + importer.getImportTotalCount() + ", success "
        + importer.getImportSuccessCount() + ", rejected " + importer.getImportRejectCount());
  }

  /**
   * The entity filled from an order line and its item lines.
   */
  static class Order
  {
    Integer number;
    String customer;
    BigDecimal total;
    List<String> items = new ArrayList<>();

    @Override
    public String toString()
    {
      return "order " + number + " for " + customer + ", total " + total + ", items " + items;
    }
  }

  /**
   * Reads order and item lines, reporting each bad or empty mandatory field on its record.
   */
  static class OrderParser extends AbstractBaseCSVParser implements ImportParser<Order>
  {
    /**
     * Matched against the number in each line's first field; getRecordType gives -1 for a
     * non-numeric one, so such a line is read as an order and rejected in updateEntity.
     */
    private static final int ORDER = 1;
    private static final int ITEM = 2;
    /**
     * Upper bound handed to getDecimal with two decimals; per the library's field rules, a larger
     * amount comes back capped at this value and a negative one raises NumberFormatException.
     */
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("99999.99");

    @Override
    public boolean parsesLine(String line)
    {
      // Every line goes to this parser, so a header line is read as an order and rejected unless
      // the source is set to ignore the first line.
      return true;
    }

    @Override
    public boolean isChildRecordLine(String line)
    {
      // A line whose first field is 2 is attached as a child of the order record before it, so
      // updateEntity sees the items through getChildRecords.
      return getRecordType(splitLine(line)[0]) == ITEM;
    }

    @Override
    public String getSortValue(String line)
    {
      return null;
    }

    @Override
    public boolean allowsChildRecords()
    {
      return true;
    }

    @Override
    public void updateEntity(Order order, ImportRecord record)
    {
      // Field numbers here are 1-based: 1 is the record type, 2 the order number, 3 the customer,
      // 4 the total; splitLine gives null for a blank field.
      String[] fields = splitLine(record.getData());
      if (getRecordType(fields[0]) != ORDER)
      {
        // A record whose type is not 1 is marked wrong in field 1 and left unfilled; the processor
        // still rejects it because the record has errors.
        addError(record, ErrorType.WrongDataType, 1);
        return;
      }
      // Each read adds its own error and yields null rather than stopping, so one pass reports
      // every bad field of the line.
      order.number = readInt(record, fields, 2);
      order.customer = trim(readMandatory(record, fields, 3), 40);
      order.total = readDecimal(record, fields, 4);
      Iterator<ImportRecord> children = record.getChildRecords();
      while (children.hasNext())
      {
        ImportRecord child = children.next();
        String[] item = splitLine(child.getData());
        order.items.add(trim(readMandatory(child, item, 2), 20) + " x" + readInt(child, item, 3)
            + " at " + readDecimal(child, item, 4));
      }
    }

    /**
     * Returns field fieldNo of a split line, counted from 1. A line too short to hold it gets
     * FieldNotFound and null; a blank field gets MandatoryMissing and its null is still returned.
     */
    private String readMandatory(ImportRecord record, String[] fields, int fieldNo)
    {
      if (fields.length < fieldNo)
      {
        addError(record, ErrorType.FieldNotFound, fieldNo);
        return null;
      }
      if (fields[fieldNo - 1] == null)
      {
        addError(record, ErrorType.MandatoryMissing, fieldNo);
      }
      return fields[fieldNo - 1];
    }

    /**
     * A value that getInt refuses, such as -3 or letters, is reported as WrongDataType on that
     * field and read as null.
     */
    private Integer readInt(ImportRecord record, String[] fields, int fieldNo)
    {
      try
      {
        return getInt(readMandatory(record, fields, fieldNo));
      }
      catch (NumberFormatException ex)
      {
        addError(record, ErrorType.WrongDataType, fieldNo);
        return null;
      }
    }

    /**
     * Amounts are kept to two decimals, so 3.456 becomes 3.45 under the field rules; a negative or
     * non-numeric amount becomes WrongDataType and null.
     */
    private BigDecimal readDecimal(ImportRecord record, String[] fields, int fieldNo)
    {
      try
      {
        return getDecimal(readMandatory(record, fields, fieldNo), MAX_AMOUNT, 2);
      }
      catch (NumberFormatException ex)
      {
        addError(record, ErrorType.WrongDataType, fieldNo);
        return null;
      }
    }
  }

  /**
   * Fills an order from each record, counting it or handing it to the error handler.
   */
  static class OrderProcessor implements ImportRecordProcessor<Order>
  {
    private final CSVImportParserFactory<Order> parserFactory;
    private final ImportErrorHandler errorHandler;
    private int successCount;

    OrderProcessor(CSVImportParserFactory<Order> parserFactory, ImportErrorHandler errorHandler)
    {
      this.parserFactory = parserFactory;
      this.errorHandler = errorHandler;
    }

    @Override
    public void process(ImportRecord record)
    {
      Order order = new Order();
      parserFactory.getParserForRecord(record).updateEntity(order, record);
      // An error on any item line rejects the whole order, so the check covers the record and
      // every child the parser read.
      boolean bad = record.hasErrors();
      Iterator<ImportRecord> children = record.getChildRecords();
      while (children.hasNext())
      {
        bad |= children.next().hasErrors();
      }
      if (bad)
      {
        errorHandler.handleError(record);
      }
      else
      {
        successCount++;
        System.out.println("Imported " + order);
      }
    }

    @Override
    public void beginSession(long sessionID)
    {
    }

    @Override
    public void endSession(long sessionID)
    {
    }

    @Override
    public int getSuccessCount()
    {
      return successCount;
    }

    @Override
    public boolean isUserQuitImportRequested()
    {
      return false;
    }
  }

  /**
   * Prints the errors of each rejected record and of its children.
   */
  static class PrintingErrorHandler extends AbstractImportErrorHandlerImpl
  {
    @Override
    protected void initializeOnFirstError()
    {
      // Runs once, before the first rejected record is reported, so the heading appears only when
      // something is rejected.
      System.out.println("Rejected:");
    }

    @Override
    protected void badData(ImportRecord record)
    {
      // A record's error list starts with a row heading, followed by one line for each field error
      // in both languages.
      Iterator<String> errors = record.getErrors();
      while (errors.hasNext())
      {
        System.out.println("  " + errors.next());
      }
    }
  }

  /**
   * Wires the library's CSV source, parser factory and pass-through DAO with the parts above.
   */
  static class OrderImportHelper implements ImportHelper<Order>
  {
    /**
     * Field initializers run in the order written: the handler and factory exist before the
     * processor that uses them, and all three exist before the constructor builds the source.
     */
    private final ImportErrorHandler errorHandler = new PrintingErrorHandler();
    private final CSVImportParserFactory<Order> parserFactory =
        new SingleParserCSVImportParserFactory<>(new OrderParser());
    private final OrderProcessor processor = new OrderProcessor(parserFactory, errorHandler);
    private final CSVImportRecordSource<Order> source;

    OrderImportHelper(File importFile)
    {
      source = new CSVImportRecordSource<>(importFile, processor, parserFactory);
    }

    @Override
    public ImportRecordSource<Order> getImportRecordSource()
    {
      return source;
    }

    @Override
    public ImportRecordProcessor<Order> getImportRecordProcessor()
    {
      return processor;
    }

    @Override
    public ImportErrorHandler getErrorHandler()
    {
      return errorHandler;
    }

    @Override
    public ImportDAO<Order> createDAO()
    {
      return new PassThroughImportDAOImpl<>();
    }

    @Override
    public void setCurrentProgress(int progress)
    {
    }

    @Override
    public void setMaxProgress(int maxProgress)
    {
    }
  }
}
