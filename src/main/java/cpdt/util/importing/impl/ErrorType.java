package cpdt.util.importing.impl;

/**
 * The error types that can arise from processing a line of CSV.
 */
public enum ErrorType
{
  /**
   * A field is outside of the allowed range.
   */
  OutOfRange,

  /**
   * A mandatory field is missing.
   */
  MandatoryMissing,

  /**
   * A field value does not match the data type.
   */
  WrongDataType,

  /**
   * A field could not be found.
   */
  FieldNotFound,
}
