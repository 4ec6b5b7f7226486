package cpdt.util.importing;

/**
 * Receives records that failed to import and counts them.
 */
public interface ImportErrorHandler {
	
	/**
	 * Handles a record that failed to import.
	 * @param importRecord the record with errors
	 */
	public void handleError(ImportRecord importRecord);
	
	public int getErrorCount();

	public void close();
}
