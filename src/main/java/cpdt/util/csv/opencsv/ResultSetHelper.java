package cpdt.util.csv.opencsv;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This interface sets out the methods that have to be written to help transfer data from a JDBC result set 
 * into a csv file. You can provide a bespoke implementation if you are using any of the 
 * advanced data types, or if you simply want a particular format for a date or a number (for example).
 */
public interface ResultSetHelper {

    /**
     * Converts ResultSet Column names into array so we can write the headers to the file
     * @param resultSet from DB
     * @return String[] of Column names
     * @throws SQLException if we can't get the Column names
     */
    public String[] getColumnNames(ResultSet resultSet) throws SQLException;

    /**
     * Converts the row in the result set into an array of strings to print into the file
     * @param resultSet from DB
     * @return String[] of column values
     * @throws SQLException if we cannot access the ResultSet
     * @throws IOException if writing to a Blob or Clob and there is some issue with the stream.
     */
    public String[] getColumnValues(ResultSet resultSet) throws SQLException, IOException;
}
