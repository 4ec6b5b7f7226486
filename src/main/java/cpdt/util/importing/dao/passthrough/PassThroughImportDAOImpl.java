/*
 * Saves nothing: saveAll only keeps the record source and zeroes the count, and processAll then
 * pulls records straight from that source and hands each to the processor until the source returns
 * null or the user quits. So getCount returns 0 between saveAll and processAll, and the true total
 * only after processAll.
 */
package cpdt.util.importing.dao.passthrough;

import cpdt.util.importing.ImportRecord;
import cpdt.util.importing.ImportRecordProcessor;
import cpdt.util.importing.ImportRecordSource;
import cpdt.util.importing.dao.ImportDAO;

public class PassThroughImportDAOImpl<T> implements ImportDAO<T>
{
  protected ImportRecordSource<T> importRecordSource;
  protected int count;

  /**
   * {@inheritDoc}
   */
  @Override
  public void endSession(long sessionID) 
  {
    importRecordSource = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getCount(long sessionID) 
  {
    return count;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processAll(ImportRecordProcessor<T> processor, long sessionID) 
  {
    while (true)
    {
      if (processor.isUserQuitImportRequested())
      {
        break;
      }
      ImportRecord importRecord = importRecordSource.getNext();
      if (importRecord == null)
      {
        break;
      }
      // Counted before processing, so a record whose processing throws is still included.
      count++;
      processor.process(importRecord);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void saveAll(ImportRecordSource<T> importRecordSource, long sessionID) 
  {
    this.importRecordSource = importRecordSource;
    count = 0;
  }
}
