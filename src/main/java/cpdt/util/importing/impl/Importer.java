package cpdt.util.importing.impl;

import cpdt.util.importing.ImportErrorHandler;
import cpdt.util.importing.ImportRecordProcessor;
import cpdt.util.importing.ImportRecordSource;
import cpdt.util.importing.dao.ImportDAO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an import using the components delivered by an import helper.
 */
public class Importer<T>
{
  /**
   * Logs the import activity.
   */
  private final Logger logger = LoggerFactory.getLogger(Importer.class);

  /**
   * Contains the components to do the import work.
   */
  private final ImportHelper<T> importHelper;

  /**
   * Total number of objects retrieved from the import.
   */
  private int importTotalCount;

  /**
   * Number of records successfully imported.
   */
  private int importSuccessCount;

  /**
   * Number of records filtered out (failed import validations due to data errors).
   */
  private int importRejectCount;

  /**
   * Constructor which identifies the helper class to use for the import. 
   *
   * @param importHelper contains the components used in the execution of the import.
   */
  public Importer(ImportHelper<T> importHelper)
  {
    this.importHelper = importHelper;
  }

  /**
   * Total number of objects retrieved from the import.
   *
   * @return the importTotalCount value
   */
  public int getImportTotalCount()
  {
    return importTotalCount;
  }

  /**
   * Number of records successfully imported.
   *
   * @return the importSuccessCount value
   */
  public int getImportSuccessCount()
  {
    return importSuccessCount;
  }

  /**
   * Number of records filtered out (failed import validations due to data errors).
   *
   * @return the importRejectCount value
   */
  public int getImportRejectCount()
  {
    return importRejectCount;
  }

  /**
   * Do the whole import.
   */
  public void doImport()
  {
    long now = System.currentTimeMillis();
    // The start time in milliseconds doubles as the session ID passed to every component.
    long sessionID = now;

    importHelper.setCurrentProgress(0);

    ImportRecordSource<T> importSource = null;
    ImportRecordProcessor<T> importRecordProcessor = null;
    ImportErrorHandler errorHandler = null;
    ImportDAO<T> importDAO = null;

    try
    {
      importSource = importHelper.getImportRecordSource();
      importRecordProcessor = importHelper.getImportRecordProcessor();
      errorHandler = importHelper.getErrorHandler();

      importDAO = importHelper.createDAO();

      // Sources must be open before saveAll reads through the DAO.
      importSource.beginSession(sessionID);
      importRecordProcessor.beginSession(sessionID);

      // Go through the import and save the data through the DAO.
      importDAO.saveAll(importSource, sessionID);

      // Read after saveAll. A DAO that stages nothing yet can report 0 here, which is handled
      // after processAll.
      importTotalCount = importDAO.getCount(sessionID);
      importHelper.setMaxProgress(importTotalCount);

      // Process each record from the DAO.
      importDAO.processAll(importRecordProcessor, sessionID);

      if (importTotalCount == 0)
      {
        // The count may only be known once the records have been processed.
        importTotalCount = importDAO.getCount(sessionID);
        importHelper.setMaxProgress(importTotalCount);
      }
    }
    finally
    {
      // Each component is closed only if it was obtained, since a getter may have thrown first.
      // Close order: source, processor, DAO, error handler.
      if (importSource != null)
      {
        importSource.endSession(sessionID);
      }
      if (importRecordProcessor != null)
      {
        importRecordProcessor.endSession(sessionID);
      }
      if (importDAO != null)
      {
        importDAO.endSession(sessionID);
      }
      if (errorHandler != null)
      {
        errorHandler.close();
      }
    }

    // When there are no errors, the reject count is left unchanged. If an exception escapes the
    // try block, none of the counts below are set and nothing is logged.
    if (errorHandler != null && errorHandler.getErrorCount() > 0)
    {
      importRejectCount = errorHandler.getErrorCount();
    }
    if (importRecordProcessor != null)
    {
      importSuccessCount = importRecordProcessor.getSuccessCount();
    }

    long after = System.currentTimeMillis();
    long totalTime = after - now;
    logger.info("Import size: {}, Success {}, Import Time {}",
        importTotalCount, importSuccessCount, totalTime);
  }
}
