/*
 * Processes import records, with session start and end hooks, a success count and a quit-request
 * flag.
 */
package cpdt.util.importing;

public interface ImportRecordProcessor<T> {
	void process(ImportRecord recordToProcess);
	
	void beginSession(long sessionID);
	
	void endSession(long sessionID);
	
	int getSuccessCount();

	boolean isUserQuitImportRequested();
}
