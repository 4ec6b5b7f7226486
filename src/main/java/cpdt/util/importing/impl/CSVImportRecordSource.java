package cpdt.util.importing.impl;

import cpdt.util.fileread.ANSIorUTF8InputStreamReader;
import cpdt.util.importing.CSVImportParserFactory;
import cpdt.util.importing.ImportException;
import cpdt.util.importing.ImportParser;
import cpdt.util.importing.ImportRecord;
import cpdt.util.importing.ImportRecordProcessor;
import cpdt.util.importing.ImportRecordSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;

/**
 * Reads a CSV import originating from a native OS file or an input stream.
 * @param <T> the type of the data returned from the Parser
 */
public class CSVImportRecordSource<T> implements ImportRecordSource<T>
{
  /**
   * This is the File that holds the import to read.
   */
  private final File importFile;

  /**
   * This is the InputStream that holds the import to read.
   */
  private final InputStream importStream;

  /**
   * This is used to determine whether the import has been cancelled.
   */
  private final ImportRecordProcessor<T> recordProcessor;

  /**
   * This is the factory class which hold the parser to use on each line.
   */
  private final CSVImportParserFactory<T> parserFactory;

  /**
   * This is the FileInputStream that holds the import to read.
   */
  private FileInputStream fis;

  /**
   * This is the InputStreamReader that holds the import to read.
   */
  private ANSIorUTF8InputStreamReader isr;

  /**
   * This is the LineNumberReader that holds the import to read.
   */
  private LineNumberReader in;

  /**
   * This is the next line previously read, which is used when a child line is found not to be.
   */
  private String cachedNextLine;

  /**
   * This is the next row number for the next line previously read, which
   * is used when a child line is found not to be.
   */
  private int cachedNextLineRowNo;

  /**
   * This is the comment character, which by default is <code>#</code> but can be changed
   * by the caller as needed. 
   */
  private char commentChar = '#';

  /**
   * When <code>true</code> then the first line will be ignored.
   */
  private boolean ignoreFirstLine;

  /**
   * Constructor reading the import from the given file.
   *
   * @param importFile is the file to import from.
   * @param recordProcessor is used to determine if the import is cancelled.
   * @param parserFactory is the factory object the holds the parser object to use on each line.
   */
  public CSVImportRecordSource(File importFile, ImportRecordProcessor<T> recordProcessor,
      CSVImportParserFactory<T> parserFactory)
  {
    this.importFile = importFile;
    this.importStream = null;
    this.recordProcessor = recordProcessor;
    this.parserFactory = parserFactory;
  }

  /**
   * Constructor reading the import from the given stream.
   *
   * @param importStream is the stream to import from.
   * @param recordProcessor is used to determine if the import is cancelled.
   * @param parserFactory is the factory object the holds the parser object to use on each line.
   */
  public CSVImportRecordSource(InputStream importStream, ImportRecordProcessor<T> recordProcessor,
      CSVImportParserFactory<T> parserFactory)
  {
    this.importFile = null;
    // A stream that cannot mark is buffered, so that getFirstForStructureCheck can reset it.
    this.importStream = importStream == null || importStream.markSupported() ? importStream
        : new BufferedInputStream(importStream);
    this.recordProcessor = recordProcessor;
    this.parserFactory = parserFactory;
  }

  /**
   * Get the parser for the given line from the parser factory.
   *
   * @param line is the line to process.
   * @return the configuration for the import line.
   */
  protected ImportParser<T> getParser(String line)
  {
    return parserFactory.getParserForLine(line);
  }

  /**
   * This is the comment character, which by default is <code>#</code> but can be changed
   * by the caller as needed. If <code>(char)0</code> is passed, then no line will be
   * treated as a comment.
   *
   * @param commentChar the commentChar value to set
   */
  public void setCommentChar(char commentChar)
  {
    this.commentChar = commentChar;
  }

  /**
   * When <code>true</code> then the first line will be ignored.
   *
   * @param ignoreFirstLine the ignoreFirstLine value to set
   */
  public void setIgnoreFirstLine(boolean ignoreFirstLine)
  {
    this.ignoreFirstLine = ignoreFirstLine;
  }

  /**
   * Opens connection to the file.
   */
  @Override
  public void beginSession(long sessionID)
  {
    // The file is used when present, otherwise the stream. Each constructor sets only one of them.
    // beginSession must run before getNext or skipNext, which read through the reader it creates.
    if (importFile == null)
    {
      if (importStream == null)
      {
        throw new ImportException("8035");
      }
      isr = new ANSIorUTF8InputStreamReader(importStream);
    }
    else
    {
      try
      {
        fis = new FileInputStream(importFile);
      }
      catch (Exception ex)
      {
        throw new ImportException("8035");
      }
      isr = new ANSIorUTF8InputStreamReader(fis);
    }
    in = new LineNumberReader(isr);
  }

  /**
   * Closes the connection to the file.
   */
  @Override
  public void endSession(long sessionID)
  {
    if (in != null)
    {
      try { in.close(); } catch (Exception ignore) { }
    }
    if (isr != null)
    {
      try { isr.close(); } catch (Exception ignore) { }
    }
    if (fis != null)
    {
      try { fis.close(); } catch (Exception ignore) { }
    }
    // The stream given by the caller is closed here too, so the caller must not reuse it after the
    // session ends.
    if (importStream != null)
    {
      try { importStream.close(); } catch (Exception ignore) { }
    }
  }

  /**
   * Opens the connection and reads the first non-comment line before closing the connection.
   *
   * @return the first non-comment line, for the caller to determine whether the structure is
   * valid for this import state.
   */
  @Override
  public String getFirstForStructureCheck()
  {
    FileInputStream fis = null;
    ANSIorUTF8InputStreamReader isr = null;
    LineNumberReader in = null;

    try
    {
      // Opens a separate reader on the file, so the session reader's position is not affected. A
      // stream is read from a mark and reset to it instead, and stays open for the session.
      if (importFile == null)
      {
        importStream.mark(Integer.MAX_VALUE);
        try
        {
          return getNextNonCommentLine(
              new LineNumberReader(new ANSIorUTF8InputStreamReader(importStream)));
        }
        finally
        {
          importStream.reset();
        }
      }
      fis = new FileInputStream(importFile);
      isr = new ANSIorUTF8InputStreamReader(fis);
      in = new LineNumberReader(isr);

      return getNextNonCommentLine(in);
    }
    catch (IOException ex)
    {
      throw new ImportException("8035");
    }
    finally
    {
      if (in != null)
      {
        try { in.close(); } catch (Exception ignore) { }
      }
      if (isr != null)
      {
        try { isr.close(); } catch (Exception ignore) { }
      }
      if (fis != null)
      {
        try { fis.close(); } catch (Exception ignore) { }
      }
    }
  }
  
  /**
   * Get the next non-comment line from the given reader, taking into account the option to
   * ignore the first line.
   * @param reader is the open LineNumberReader.
   * @return the next available non-comment line.
   * @throws IOException when there is an issue reading import data.
   */
  private String getNextNonCommentLine(LineNumberReader reader) throws IOException
  {
    while (true)
    {
      String line = reader.readLine();
      if (line == null)
      {
        // Nothing more to read.
        return null;
      }

      // The line number is 1 only for the physical first line. That line is skipped before
      // trimming, even when it is blank or a comment.
      if (ignoreFirstLine && reader.getLineNumber() == 1)
      {
        continue;
      }

      line = line.trim();
      // Checked after trimming, so indented comments are skipped too.
      if (line.isEmpty() || line.charAt(0) == commentChar)
      {
        // Skip empty lines and comments.
        continue;
      }

      return line;
    }
  }

  /**
   * Read the next row from the file.
   *
   * {@inheritDoc}
   * @return an import record
   */
  @Override
  public ImportRecord getNext()
  {
    ImportRecord record = null;
    int rowNo;
    try
    {
      String line;
      // A line read ahead while collecting children, and found not to be a child, is held over. It
      // becomes the next parent, keeping its own row number.
      if (cachedNextLine == null)
      {
        line = getNextNonCommentLine(in);
        if (line == null)
        {
          return null;
        }
        // LineNumberReader gives the 1-based number of the line just returned. Skipped comment and
        // blank lines still count.
        rowNo = in.getLineNumber();
      }
      else
      {
        line = cachedNextLine;
        rowNo = cachedNextLineRowNo;
        cachedNextLine = null;
      }

      ImportParser<T> parser = getParser(line);
      if (parser == null)
      {
        // With no parser, the record carries no sort value and never collects children.
        record = new ImportRecord(rowNo, line, null);
      }
      else
      {
        String sortValue = parser.getSortValue(line);
        record = new ImportRecord(rowNo, line, sortValue);

        // Check for possible child records.
        if (parser.allowsChildRecords())
        {
          boolean doneChildren = false;
          // A stop request ends child collection early, and the check at the end then discards the
          // record.
          while (!doneChildren && !isStopRequested())
          {
            line = getNextNonCommentLine(in);
            if (line == null)
            {
              // The end, there are no more child records.
              doneChildren = true;
            }
            else
            {
              rowNo = in.getLineNumber();
              // Got a line, check if it is a child record.
              if (parser.isChildRecordLine(line))
              {
                record.addChild(new ImportRecord(rowNo, line));
              }
              else
              {
                // Not a child line, save for next time.
                cachedNextLine = line;
                cachedNextLineRowNo = rowNo;
                doneChildren = true;
              }
            }
          }
        }
      }
    }
    catch (IOException ex)
    {
      throw new ImportException("8035");
    }

    // A record already read is dropped when a stop is requested, so the caller sees the end of
    // data.
    if (isStopRequested())
    {
      return null;
    }
    return record;
  }

  /**
   * This will just read the next line and do nothing with it.
   *
   * {@inheritDoc}
   * @return <code>false</code> when there are no more lines left to read, otherwise <code>true</code>
   */
  @Override
  public boolean skipNext()
  {
    try
    {
      // Skips one non-comment line. It does not group child lines and does not use a line held
      // over by getNext.
      String line = getNextNonCommentLine(in);
      return line != null;
    }
    catch (IOException ex)
    {
      throw new ImportException("8035");
    }
  }

  /**
   * @return whether to stop processing now.
   */
  private boolean isStopRequested()
  {
    return recordProcessor != null && recordProcessor.isUserQuitImportRequested();
  }
}
