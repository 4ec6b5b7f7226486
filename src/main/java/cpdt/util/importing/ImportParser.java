package cpdt.util.importing;

/**
 * @param <T> data type
 */
public interface ImportParser<T> {
	
	/**
	 * @return true - if the parser should be called for this line.
	 */
	boolean parsesLine(String line);

	boolean isChildRecordLine(String line);
	
	/**
	 * ImportRecord accepts a null sort value and then falls back to the row number.
	 */
	String getSortValue(String line);

	/**
	 * update the given entity with values obtained from the given record.
	 */
	void updateEntity(T existing, ImportRecord importRecord);
	
	/**
	 * @return true if this line may have sub-records associated with it.
	 */
	boolean allowsChildRecords();
}
