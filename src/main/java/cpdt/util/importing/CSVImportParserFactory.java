package cpdt.util.importing;

/**
 * Describes a bean used to obtain the ImportParser responsible for a given string in the CSV import file.
 * @param <T> type to import
 */
public interface CSVImportParserFactory<T> {
	/**
	 * @param line a line of the import file
	 * @return the ImportParser for that line
	 */
	ImportParser<T> getParserForLine(String line);

	/**
	 * @param importRecord a record read from the import file
	 * @return the ImportParser for that record
	 */
	ImportParser<T> getParserForRecord(ImportRecord importRecord);
}
