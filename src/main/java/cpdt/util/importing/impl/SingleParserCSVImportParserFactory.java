package cpdt.util.importing.impl;

import cpdt.util.importing.CSVImportParserFactory;
import cpdt.util.importing.ImportParser;
import cpdt.util.importing.ImportRecord;

/**
 * Simple implementation of the parser factory for import composed of a single record type.
 * @param <T> the type of the data returned from the Parser
 */
public class SingleParserCSVImportParserFactory<T> implements CSVImportParserFactory<T>
{
  /**
   * This identifies the parser to use for all incoming lines.
   */
  private final ImportParser<T> parser;

  /**
   * Keep the given parser for later use with calls considered for records on each line.
   * @param parser is the only parser to use on each line.
   */
  public SingleParserCSVImportParserFactory(ImportParser<T> parser)
  {
    // This one parser serves every line and record, whatever the input. A null parser makes every
    // record lack a sort value and children.
    this.parser = parser;
  }

  /**
   * Return the single parser configured into the factory.
   *
   * {@inheritDoc}
   * @return the only regular parser that the factory supports.
   */
  @Override
  public ImportParser<T> getParserForLine(String importRawData)
  {
    // The line content is ignored.
    return parser;
  }

  /**
   * Return the single parser configured into the factory.
   *
   * {@inheritDoc}
   * @return the only regular parser that the factory supports.
   */
  @Override
  public ImportParser<T> getParserForRecord(ImportRecord importRecord)
  {
    // The record content is ignored, so it maps back to the same parser used when reading.
    return parser;
  }
}
