package cpdt.util.importing;

/**
 * Wraps data extraction from some long-form data source
 * in a simplified interface that provides only raw lines to the import builder.
 */
public interface ImportRecordSource<T> {
	/**
	 * Returns the first line for a structure check, apart from the getNext sequence.
	 */
	String getFirstForStructureCheck();
	
	/**
	 * @return the next line for processing, null if there are no more lines.
	 */
	ImportRecord getNext();
	
	/**
	 * @return true if there is another line that was skipped
	 */
	boolean skipNext();
	
	void beginSession(long sessionID);

	void endSession(long sessionID);
}
