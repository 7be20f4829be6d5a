package com.ibm.pdq.runtime.statement;

import java.sql.Types;

/**
 * Collection of PDQ specific types which extend the jdbc types.
 *
 */
public final class PDQTypes {

  /**
   * Data type for rowid columns
   */
  public  static final int ROWID                  = Types.ROWID ;

  /**
   * Data type for xml columns
   */
  public  static final int XML                    = 2009;

  /**
   * Data type for long graphic columns
   */
  public  static final int LONGVARGRAPHIC         = 505;

  /**
   * Data type for variable length graphic columns
   */
  public  static final int VARGRAPHIC             = 504;

  /**
   * Data type for graphic columns
   */
  public  static final int GRAPHIC                = 503;

  /**
   * Data type for double byte character large object columns
   */
  public  static final int DBCLOB                 = 502;

  /**
   * Data type for decfloat 
   */
  public  static final int DECFLOAT               = -100001;

  /**
   * Data type for cursor
   */
  public  static final int CURSOR                 = -100008;

  /**
   * Data type for row type
   */
  public  static final int ROW                    = -100009;

  /**
   ** Data type for fixed width binary data.
   */
  public  static final int CHAR_FOR_BIT_DATA      = -4524532;

  /**
   ** Data type for variable width binary data.
   */
  public  static final int VARCHAR_FOR_BIT_DATA   = -4484493;

  /**
   ** Data type for long variable width binary data.
   */
  public  static final int LONG_VARCHAR_FOR_BIT_DATA = -4564574;

  /**
   * Given a PDQ types, find the corresponding JDBC types that should be used for the method call.
   * @param pdqTypes - set of types
   * @return set of types that have PDQ types replaced by JDBC types
   */
  public static int[] getJdbcTypesForExecution(int[] pdqTypes) {
    /*
     * If any one of the types is supported internally by PDQ, but not directly by JDBC, 
     * we get the corresponding JDBC types by replacing PDQ internal types with their corresponding JDBC types
     */
    int[] executionTypes = null;
    // Holds the JDBC replacement for the current element only; it is reset to null after each use
    // so a match does not leak into the next slot.
    Integer newValue = null;
    for (int i = 0; i < pdqTypes.length; i++) {
      // Only the three FOR_BIT_DATA codes are rewritten; every other value, including the other
      // PDQ-only codes such as DECFLOAT, passes through unchanged.
      switch (pdqTypes[i]) {
        case CHAR_FOR_BIT_DATA:
          newValue = Types.BINARY;
          break;
          
        case VARCHAR_FOR_BIT_DATA:
          newValue = Types.VARBINARY;
          break;

        case LONG_VARCHAR_FOR_BIT_DATA:
          newValue = Types.LONGVARBINARY;
          break;

        default:
          break;
      }
      
      // The copy is made lazily on the first replacement, so the caller's array is never modified.
      // For {CHAR_FOR_BIT_DATA, Types.INTEGER} the result is a new array {Types.BINARY,
      // Types.INTEGER}.
      if (null != newValue) {  // Found JDBC type to use instead of PDQ type
        if (null == executionTypes) {
          executionTypes = new int[pdqTypes.length];
          System.arraycopy(pdqTypes, 0, executionTypes, 0, pdqTypes.length);
        }
        executionTypes[i] = newValue;
        newValue = null;
      }
    }

    // When nothing was replaced the same array instance is returned, not a copy, so callers must
    // not assume they own the result. An empty input returns itself.
    return (null == executionTypes) ? pdqTypes : executionTypes;
  }
}
