package cpdt.util.importing.impl;

import cpdt.util.importing.ImportErrorHandler;
import cpdt.util.importing.ImportRecord;

import java.util.Iterator;

/**
 * A sub-class must be created where this is used.
 */
public abstract class AbstractImportErrorHandlerImpl implements ImportErrorHandler
{
  /**
   * Count of errors encountered.
   */
  private int errorCount;

  /**
   * @return the count of errors handled by calling <code>handleError</code>.
   */
  @Override
  public final int getErrorCount()
  {
    return errorCount;
  }

  /**
   * Called before handling the first error; a sub-class may override this to prepare.
   */
  protected void initializeOnFirstError()
  {
	  
  }

  /**
   * Do whatever is needed in the sub-class in order to handle clearing down bad data.
   * @param importRecord holds the data that was considered bad.
   */
  protected void badData(ImportRecord importRecord)
  {
	  
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final synchronized void handleError(ImportRecord importRecord)
  {
    // The count is still 0 here, so the first-error set-up runs exactly once, before any badData
    // call. Because the method is synchronized, concurrent callers cannot both see 0.
    if (errorCount == 0)
    {
      initializeOnFirstError();
    }
    // Counts one error per parent record. Child records are passed to badData but are not counted.
    errorCount++;

    badData(importRecord);

    // getChildRecords must not return null, even for a record with no children.
    Iterator<ImportRecord> childRecordIt = importRecord.getChildRecords();
    while (childRecordIt.hasNext())
    {
      ImportRecord childRecord = childRecordIt.next();
      badData(childRecord);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close()
  {
	  
  }
}
