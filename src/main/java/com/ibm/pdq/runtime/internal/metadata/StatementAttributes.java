/*
 * Defines integer codes, array indexes and annotation element names that describe a statement's
 * execution attributes, and turns them into readable text. A statement attributes array has
 * NUM_STATEMENT_ATTRIBUTES slots addressed by the *_INDEX constants. The slots hold parameter
 * kind, result kind, JDBC concurrency, holdability, cursor type and the static rowset cursor flag.
 * getStatementAttributesDefaultArray returns one shared default array, while
 * getStatementAttributesArray builds a new one from cursor settings the caller supplies. The
 * getReadable methods map java.sql.ResultSet constants and the rowset flag back to descriptive
 * strings.
 */
package com.ibm.pdq.runtime.internal.metadata;

public class StatementAttributes {

	/**
	 * Codes 1 to 7 are distinct. Parameter codes belong in the PARAMETER_TYPE_INDEX slot, result
	 * codes in RESULT_TYPE_INDEX, and the rowset codes in ALLOW_STATIC_ROWSET_CURSORS_INDEX.
	 */
	public static final int SINGLE_ROW_PARAMETERS = 1;
	public static final int MULTI_ROW_PARAMETERS = 2;
	public static final int NO_PARAMETERS = 3;

	public static final int SINGLE_ROW_RESULT = 4;
	public static final int MULTI_ROW_RESULT = 5;
	public static final int ALLOW_STATIC_ROWSET_CURSORS = 6;
	public static final int DISALLOW_STATIC_ROWSET_CURSORS = 7;

	/**
	 * Must stay one more than the highest index below, which is 5. Adding an attribute means
	 * raising this count and adding a slot to both attributes__ and getStatementAttributesArray.
	 */
	public static final int NUM_STATEMENT_ATTRIBUTES = 6;
	public static final int PARAMETER_TYPE_INDEX = 0;
	public static final int RESULT_TYPE_INDEX = 1;
	public static final int CONCURRENCY_INDEX = 2;
	public static final int HOLDABILITY_INDEX = 3;
	public static final int TYPE_INDEX = 4;
	public static final int ALLOW_STATIC_ROWSET_CURSORS_INDEX = 5;

	/**
	 * Slot positions within a four-entry parameter metadata array. The result set layout below
	 * shares positions 0 to 2 and uses slot 3 for CCSID.
	 */
	public static final int NUM_PARAMETER_METADATA_ATTRIBUTES = 4;
	public static final int PARAMETER_METADATA_TYPE_INDEX = 0;
	public static final int PARAMETER_METADATA_PRECISION_INDEX = 1;
	public static final int PARAMETER_METADATA_SCALE_INDEX = 2;
	public static final int PARAMETER_METADATA_MODE_INDEX = 3;

	public static final int NUM_RESULTSET_METADATA_ATTRIBUTES = 4;
	public static final int RESULTSET_METADATA_TYPE_INDEX = 0;
	public static final int RESULTSET_METADATA_PRECISION_INDEX = 1;
	public static final int RESULTSET_METADATA_SCALE_INDEX = 2;
	public static final int RESULTSET_METADATA_CCSID_INDEX = 3;

	/**
	 * Element names used when reading statement, cursor, handler and format annotations; the
	 * arrays below group them by annotation kind.
	 */
	public static final String ANNOTATION_SELECTUPDATECALL_SQL = "sql";
	public static final String ANNOTATION_SELECTUPDATE_VALUE = "value";
	public static final String ANNOTATION_SELECTUPDATE_PATTERN = "pattern";
	public static final String ANNOTATION_UPDATE_POSITIONED_CURSOR_NAME = "positionedCursorName";

	public static final String ANNOTATION_CURSOR_CONCURRENCY = "concurrency";
	public static final String ANNOTATION_CURSOR_HOLDABILITY = "holdability";
	public static final String ANNOTATION_CURSOR_TYPE = "type";
	public static final String ANNOTATION_CURSOR_CURSORNAME = "cursorName";
	public static final String ANNOTATION_CURSOR_ALLOW_STATIC_ROWSET_CURSORS = "allowStaticRowsetCursors";
	
	public static final String ANNOTATION_HANDLER_CALL_HANDLER_WITH_PARAMETERS = "callHandlerWithParameters";
	public static final String ANNOTATION_HANDLER_PARAMETER_HANDLER  = "parameterHandler";
	public static final String ANNOTATION_HANDLER_ROW_HANDLER = "rowHandler";
	public static final String ANNOTATION_HANDLER_ROW_HANDLER_WITH_PARAMETERS = "rowHandlerWithParameters";
	public static final String ANNOTATION_HANDLER_RESULT_HANDLER = "resultHandler";

	public static final String ANNOTATION_FORMAT_FORMATTER_CLASS = "formatterClass";
	public static final String ANNOTATION_FORMAT_FORMATTING_OPTIONS = "formattingOptions";

	/**
	 * ANNOTATION_SELECT and ANNOTATION_UPDATE share sql and pattern, and only the update list adds
	 * positionedCursorName.
	 */
	public static final String[] ANNOTATION_SELECT = { 
		ANNOTATION_SELECTUPDATECALL_SQL,
		ANNOTATION_SELECTUPDATE_PATTERN};

	public static final String[] ANNOTATION_UPDATE = {
		ANNOTATION_SELECTUPDATECALL_SQL,
		ANNOTATION_UPDATE_POSITIONED_CURSOR_NAME,
		ANNOTATION_SELECTUPDATE_PATTERN};

	public static final String[] ANNOTATION_CALL =  { ANNOTATION_SELECTUPDATECALL_SQL };
	public static final String[] ANNOTATION_CURSOR = {
		ANNOTATION_CURSOR_CURSORNAME,
		ANNOTATION_CURSOR_CONCURRENCY,
		ANNOTATION_CURSOR_HOLDABILITY,
		ANNOTATION_CURSOR_TYPE,
		ANNOTATION_CURSOR_ALLOW_STATIC_ROWSET_CURSORS};

	public static final String[] ANNOTATION_HANDLER = {
		ANNOTATION_HANDLER_PARAMETER_HANDLER,
		ANNOTATION_HANDLER_RESULT_HANDLER,
		ANNOTATION_HANDLER_ROW_HANDLER,
		ANNOTATION_HANDLER_ROW_HANDLER_WITH_PARAMETERS,
		ANNOTATION_HANDLER_CALL_HANDLER_WITH_PARAMETERS };


	/**
	 * Returns the qualified name of a JDBC concurrency constant, or null for any other value.
	 * Example: ResultSet.CONCUR_UPDATABLE (1008) gives "java.sql.ResultSet.CONCUR_UPDATABLE".
	 */
	public static String getReadableConcurrency(int concurrency) {
		String readableConcurrency;

		switch (concurrency) {

		case java.sql.ResultSet.CONCUR_READ_ONLY:
			readableConcurrency = CONCUR_READ_ONLY;
			break;

		case java.sql.ResultSet.CONCUR_UPDATABLE:
			readableConcurrency = CONCUR_UPDATABLE;
			break;

		default:
			readableConcurrency = null;
			break;
		}

		return readableConcurrency;
	}

	/**
	 * Applies the same mapping to cursor type. Unknown values return null, so callers printing the
	 * result must allow for null.
	 */
	public static String getReadableType(int type) {
		String readableType;

		switch (type) {
		case java.sql.ResultSet.TYPE_FORWARD_ONLY:
			readableType = TYPE_FORWARD_ONLY;
			break;
		case java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE:
			readableType = TYPE_SCROLL_INSENSITIVE;
			break;
		case java.sql.ResultSet.TYPE_SCROLL_SENSITIVE:
			readableType = TYPE_SCROLL_SENSITIVE;
			break;
		default:
			readableType = null;
		break;
		}

		return readableType;
	}

	/**
	 * Recognises only HOLD_CURSORS_OVER_COMMIT (1) and CLOSE_CURSORS_AT_COMMIT (2) and returns
	 * null for anything else.
	 */
	public static String getReadableHoldability(int holdability) {
		String readableHoldability;

		switch (holdability) {
		case java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT:
			readableHoldability = CLOSE_CURSORS_AT_COMMIT;
			break;
		case java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT:
			readableHoldability = HOLD_CURSORS_OVER_COMMIT;
			break;
		default:
			readableHoldability = null;
			break;
		}

		return readableHoldability;
	}

	/**
	 * Maps the flag to the name of the matching int code, so true and false give the names of
	 * codes 6 and 7.
	 */
	static public String getReadableAllowStaticRowsetCursors(boolean allowStaticRowsetCursors) {
		String readableAllowStaticRowsetCursors;
		if (allowStaticRowsetCursors)
			readableAllowStaticRowsetCursors=ALLOW_STATIC_ROWSET_CURSORS_STRING;
		else 
			readableAllowStaticRowsetCursors=DISALLOW_STATIC_ROWSET_CURSORS_STRING;
	
		return readableAllowStaticRowsetCursors ;
	}
	
	/**
	 * Converts the flag into the code stored in the ALLOW_STATIC_ROWSET_CURSORS_INDEX slot: true
	 * gives 6 and false gives 7.
	 */
	static public int getIntValueOfBooleanAllowStaticRowsetCursor(boolean booleanValueOfAllowStaticRowsetCursor) {
		int intValueOfBooleanAllowStaticRowsetCursor;
		if (booleanValueOfAllowStaticRowsetCursor)
			intValueOfBooleanAllowStaticRowsetCursor=ALLOW_STATIC_ROWSET_CURSORS ;
		else 
			intValueOfBooleanAllowStaticRowsetCursor=DISALLOW_STATIC_ROWSET_CURSORS;
	
		return intValueOfBooleanAllowStaticRowsetCursor ;
	}
	
	//Readable names of the java.sql.ResultSet constants
	private static final String CLOSE_CURSORS_AT_COMMIT = "java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT";
	private static final String CONCUR_READ_ONLY = "java.sql.ResultSet.CONCUR_READ_ONLY";
	private static final String CONCUR_UPDATABLE = "java.sql.ResultSet.CONCUR_UPDATABLE";
	private static final String FETCH_FORWARD = "java.sql.ResultSet.FETCH_FORWARD";
	private static final String FETCH_REVERSE = "java.sql.ResultSet.FETCH_REVERSE";
	private static final String FETCH_UNKNOWN = "java.sql.ResultSet.FETCH_UNKNOWN";
	private static final String HOLD_CURSORS_OVER_COMMIT = "java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT";
	private static final String TYPE_FORWARD_ONLY = "java.sql.ResultSet.TYPE_FORWARD_ONLY";
	private static final String TYPE_SCROLL_INSENSITIVE = "java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE";
	private static final String TYPE_SCROLL_SENSITIVE = "java.sql.ResultSet.TYPE_SCROLL_SENSITIVE";
	public static final String SINGLE_ROW_PARAMETERS_STRING = "SINGLE_ROW_PARAMETERS";
	public static final String MULTI_ROW_PARAMETERS_STRING = "MULTI_ROW_PARAMETERS";
	public static final String NO_PARAMETERS_STRING ="NO_PARAMETERS";
	public static final String SINGLE_ROW_RESULT_STRING="SINGLE_ROW_RESULT";
	public static final String MULTI_ROW_RESULT_STRING="MULTI_ROW_RESULT";
	public static final String ALLOW_STATIC_ROWSET_CURSORS_STRING="ALLOW_STATIC_ROWSET_CURSORS";
	public static final String DISALLOW_STATIC_ROWSET_CURSORS_STRING="DISALLOW_STATIC_ROWSET_CURSORS";
	
	public static final String TRUE_STRING = Boolean.toString(true);
	public static final String FALSE_STRING = Boolean.toString(false);
	
	/**
	 * Defaults in index order are single-row parameters, multi-row result, read-only, close at
	 * commit, forward-only, and static rowset cursors disallowed. They match the fixed values
	 * getStatementAttributesArray uses for the slots the caller does not set.
	 */
	static final int attributes__[] =  {
		SINGLE_ROW_PARAMETERS, // PARAMETER_TYPE_INDEX
		MULTI_ROW_RESULT,      // RESULT_TYPE_INDEX 
		java.sql.ResultSet.CONCUR_READ_ONLY,	// CONCURRENCY_INDEX 
		java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT, // HOLDABILITY_INDEX 
		java.sql.ResultSet.TYPE_FORWARD_ONLY, // TYPE_INDEX 
		DISALLOW_STATIC_ROWSET_CURSORS// ALLOW_STATIC_ROWSET_CURSORS_INDEX 
    };

	//
	// Return the shared default statement attributes array.
	//
	public static int [] getStatementAttributesDefaultArray()
	{
		// Returns the static array itself, not a copy, so every caller gets the same instance.
		return attributes__;
	}

	//
	// Return a statement attributes array initialized with the specified values and based on other defaults
	// that we apply for all statements.
	//
	public static int [] getStatementAttributesArray(int type, int concurrency, int holdability)
	{
		// Builds a fresh array on each call. The arguments arrive as type, concurrency,
		// holdability but are stored at indexes 4, 2 and 3. Example: (TYPE_FORWARD_ONLY 1003,
		// CONCUR_READ_ONLY 1007, CLOSE_CURSORS_AT_COMMIT 2) yields {1, 5, 1007, 2, 1003, 7}, equal
		// to the defaults.
		int a [] = new int [NUM_STATEMENT_ATTRIBUTES];
		a[PARAMETER_TYPE_INDEX] = SINGLE_ROW_PARAMETERS;
		a[RESULT_TYPE_INDEX] = MULTI_ROW_RESULT;
		a[CONCURRENCY_INDEX] = concurrency;
		a[HOLDABILITY_INDEX] = holdability;
		a[TYPE_INDEX] = type;
		a[ALLOW_STATIC_ROWSET_CURSORS_INDEX] = DISALLOW_STATIC_ROWSET_CURSORS;
		return a;
	}
}
