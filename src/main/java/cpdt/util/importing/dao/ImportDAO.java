package cpdt.util.importing.dao;

import cpdt.util.importing.ImportRecordProcessor;
import cpdt.util.importing.ImportRecordSource;

/**
 * Import data access object.
 */
public interface ImportDAO<T>
{
  /**
   * In a sub-class loop through all the records in the import file and insert into
   * appropriate temporary tables.
   * @param importRecordSource to retrieve the import records
   * @param sessionID an ID for the current import session.
   */
  public void saveAll(ImportRecordSource<T> importRecordSource, long sessionID);

  /**
   * Get the number of records in the import session.
   * @param sessionID an ID for the current import session.
   * @return the number of records.
   */
  public int getCount(long sessionID);

  /**
   * Loop through all the records in the temporary tables and process.
   * @param processor processes each record.
   * @param sessionID an ID for the current import session.
   */
  public void processAll(ImportRecordProcessor<T> processor, long sessionID);

  /**
   * Called when the import session has finished.
   * In a sub-class delete appropriate temporary tables and close resources.
   * @param sessionID an ID for the current import session.
   */
  public void endSession(long sessionID);
}
