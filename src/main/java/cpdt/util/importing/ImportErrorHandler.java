package cpdt.util.importing;

/**
 * Receives records that failed to import and counts them.
 */
public interface ImportErrorHandler {
	
	/**
	 * Handles a record that failed to import.
	 * @param line the record with errors
	 */
	public void handleError(ImportRecord line);
	
	public int getErrorCount();

	public void close();
}
