package cpdt.util.importing.impl;

import cpdt.util.importing.ImportErrorHandler;
import cpdt.util.importing.ImportRecordProcessor;
import cpdt.util.importing.ImportRecordSource;
import cpdt.util.importing.dao.ImportDAO;

/**
 * Delivers the components needed to run an import.
 * @param <T> is the type of data being imported.
 */
public interface ImportHelper<T>
{
  /**
   * Get the object to return the import data.
   * @return an object for getting the import data.
   */
  public ImportRecordSource<T> getImportRecordSource();

  /**
   * Get the object that handles posting of the import data.
   * @return an object for processing the import data, which may be a stub for test.
   */
  public ImportRecordProcessor<T> getImportRecordProcessor();

  /**
   * Get the object that handles errors from the import, which may be a stub for test.
   * @return an error handler.
   */
  public ImportErrorHandler getErrorHandler();

  /**
   * Get the object that handles storage and retrieval of the import data.
   * @return a DAO object to store/retrieve the import data.
   */
  public ImportDAO<T> createDAO();

  /**
   * Set the current progress of the import operation.
   * @param progress is the current progress of the import operation.
   */
  public void setCurrentProgress(int progress);

  /**
   * Set the max progress to assume for the import operation.
   * @param maxProgress is the maximum progress value to assume.
   */
  public void setMaxProgress(int maxProgress);
}
