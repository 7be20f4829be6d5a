/*
 * Rewrites SQL for DB2 by turning literals into parameter markers, then binds those literals back
 * once the driver has described the real parameter types. During rewriting,
 * isSuccessfulLiteralReplacement decides for each literal whether to emit a bare marker, a
 * CAST-wrapped marker sized from the literal's text, or nothing. It records each substituted value
 * and its guessed type under a 1-based index. After preparation,
 * verifyAndSetActualLiteralsDataTypeX reads parameter metadata and hands each index to
 * validateAndSetSingleParameter, which either binds the value with a matching setter or disallows
 * substitution. The inherited allowLiteralSubstitution_ flag, dbInfo_ capabilities and connection
 * time zone are shared across these steps, so replacement has to run before verification.
 */
package com.ibm.pdq.runtime.internal.db.db2;

import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.db2.jcc.DBTimestamp;
import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.db2.DB2PreparedStatementExecutionHandler;
import com.ibm.pdq.tools.internal.PDQDB2Types;
import com.ibm.pdq.tools.internal.generatePdqXml.SQLStatementInInputSQLFile;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.logging.Logger;

/**
 * Supplies the JCC-specific type checks and CAST choices for literal substitution; recorded
 * literals, flags and disallow handling come from LiteralsInfo.
 */
public class DB2LiteralsInfo extends LiteralsInfo

{

    // ==============================================
    // Constructor
    // ==============================================

    public DB2LiteralsInfo(String sql, SQLStatementInInputSQLFile sqlStatementInInputSQLFile, ConnectionExecutionHandler.LiteralSubstitutionFailedEarlier literalSubstitutionFailedEarlier,
                    Logger logger, StaticProfileConstants.DBInfo dbInfo, String connectionsTimeZone)

    {
        // Used when the statement comes from an input SQL file, so the logger, database
        // capabilities and connection time zone are passed in explicitly.
        super(sql, sqlStatementInInputSQLFile, literalSubstitutionFailedEarlier, logger, dbInfo, connectionsTimeZone);
    }

    public DB2LiteralsInfo(String sql, ConnectionExecutionHandler connExecutionHandler)
    {
        // Used with a live connection; the base class takes what it needs from the connection
        // handler.
        super(sql, connExecutionHandler);
    }

    // ==============================================
    // Method for JCC values for both dynamic and static sql.
    // ==============================================

    @Override
    protected void verifyAndSetActualLiteralsDataTypeX(PreparedStatement preparedStatement,
                    PreparedStatementExecutionHandler preparedStatementExecutionHandler) throws Exception
    {
        int index;
        int numberOfParameters;
        SQLJColumnMetaData paramMetaData;
        // Stays null unless the handler is the DB2 one and it has a static section for this
        // statement; null selects the dynamic path below.
        StaticProfileSection staticProfileSection = null;

        if (null != preparedStatementExecutionHandler && preparedStatementExecutionHandler instanceof DB2PreparedStatementExecutionHandler)
        {
            staticProfileSection = ((DB2PreparedStatementExecutionHandler) preparedStatementExecutionHandler).getStaticSectionForThisStmt();
        }

        // With a static section, the parameter count is the length of its SQL type array.
        // Otherwise the statement must be a JCC DB2PreparedStatement, since the cast below throws
        // ClassCastException for any other statement class, and the count comes from standard JDBC
        // metadata.
        if (null != staticProfileSection)
        {
            paramMetaData = (SQLJColumnMetaData) staticProfileSection.getParamMetaData();
            numberOfParameters = paramMetaData.getSqlTypes().length;
        }
        else
        {
            DBPreparedStatementInfoInterface db2StmtInfo = ((DB2PreparedStatement) preparedStatement).getDBPreparedStatementInfo();

            ParameterMetaData pmd = preparedStatement.getParameterMetaData();

            // Both paths yield SQLJColumnMetaData, so validateAndSetSingleParameter reads types,
            // lengths, precisions, scales and CCSIDs from it the same way, by 0-based position.
            paramMetaData = (SQLJColumnMetaData) db2StmtInfo.getDBParameterMetaData();
            numberOfParameters = pmd.getParameterCount();
        }

        // allowLiteralSubstitution_ is checked before each parameter, so once it is false the
        // remaining parameters are neither validated nor bound; indexes start at 1 as in JDBC.
        for (index = 1; index <= numberOfParameters && allowLiteralSubstitution_; index++)
            validateAndSetSingleParameter(preparedStatement, index, paramMetaData);
    }

    // ==============================================
    // Helper private methods
    // ==============================================

    private void validateAndSetSingleParameter(PreparedStatement prpStmt, int parameterIndex, SQLJColumnMetaData sqljPMD) throws SQLException
    {
        // Compares the type guessed from the literal's text with the described DB2 type of one
        // parameter, then binds the literal or calls disallowLiteralSubstitution with a reason.
        // Every path ends in a bind, a setNull or a disallow. Reason text is built only when
        // generateDisallowReasonMessage() is true; otherwise null is passed.
        String literalValue;
        String disallowMessage;
        short parameterTypeNumberGuessed;
        int parameterDB2TypeNumberActual;

        parameterTypeNumberGuessed = getLiteralType(parameterIndex);
        // Metadata arrays are 0-based while JDBC parameter indexes start at 1, hence
        // parameterIndex - 1 throughout.
        parameterDB2TypeNumberActual = sqljPMD.getSqlTypes()[parameterIndex - 1];

        literalValue = getLiteralValueforIndex(parameterIndex);

        int lengthOfValue;
        int digitCount;

        // 41 is the generic type guessed for a NULL literal
        if (null == literalValue || 41 == parameterTypeNumberGuessed)
        {
            // The mapping is given the type number before its low bit is cleared, plus the
            // described length and CCSID, so the null is sent with a JDBC type derived from the
            // described parameter rather than from the literal.
            int jdbcTypeCode = PDQDB2Types.mapDB2DataTypeToJDBCType(sqljPMD.isDescribed, parameterDB2TypeNumberActual, sqljPMD.getLengths()[parameterIndex - 1],
                            sqljPMD.getCcsids()[parameterIndex - 1]);
            prpStmt.setNull(parameterIndex, jdbcTypeCode);
            return;
        }

        // Clearing the low bit folds each pair of codes that differ only in that bit onto one even
        // case label; for example 497 becomes 496 and 496 stays 496.
        parameterDB2TypeNumberActual = parameterDB2TypeNumberActual & 0xFFFFFFFE; //to unmask the NULL
        lengthOfValue = literalValue.length();
        digitCount = 0;

        // Every inner switch branch returns, so no outer case falls through into the next one.
        switch (parameterDB2TypeNumberActual)
        {
            // numeric parameter types
            case 492:
            case 496:
            case 500:
            case 484:
            case 504:
            case 488:
            case 480:
            case 996:
            {
                // In the numeric group, 484, 504 and 488 are checked against precision and scale,
                // 480 and 996 accept decimal and double literals without a check, and only 996
                // accepts float literals.
                switch (parameterTypeNumberGuessed)
                {
                    case 33: // integer literal
                    {
                        if (parameterDB2TypeNumberActual == 484 || parameterDB2TypeNumberActual == 504 || parameterDB2TypeNumberActual == 488)
                        {
                            // Allowed integer digits are precision minus scale; for example
                            // precision 5 and scale 2 leave 3, so 123 passes and 1234 is
                            // disallowed.
                            int maxDigitsBeforeDecimal = sqljPMD.getPrecisions()[parameterIndex - 1] - sqljPMD.getScales()[parameterIndex - 1];
                            int ignore = 0;
                            // A leading sign and leading zeros are not counted, but the loop stops
                            // before the last character, so an all-zero value still counts one
                            // digit; for example -00123 has length 6, ignore reaches 3, and
                            // digitCount is 3.
                            if (literalValue.charAt(0) == '-' || literalValue.charAt(0) == '+')
                                ignore = 1;
                            while (ignore < lengthOfValue - 1 && literalValue.charAt(ignore) == '0')
                                ignore++;
                            digitCount = lengthOfValue - ignore;

                            if (digitCount > maxDigitsBeforeDecimal)
                            {
                                // The message carries the literal, the guessed type's name, the
                                // parameter's JDBC type name, the limit and the counted digits.
                                disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_TOO_MANY_DIGITS",
                                                literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed),
                                                prpStmt.getParameterMetaData().getParameterTypeName(parameterIndex), maxDigitsBeforeDecimal, digitCount);
                                disallowLiteralSubstitution(true, null, disallowMessage);
                                return;
                            }
                        }

                        // Targets outside the precision-checked group are bound with setLong
                        // without any digit check.
                        prpStmt.setLong(parameterIndex, Long.parseLong(literalValue));

                        return;
                    }
                    case 34: // decimal literal
                    {
                        if (parameterDB2TypeNumberActual == 484 || parameterDB2TypeNumberActual == 504 || parameterDB2TypeNumberActual == 488)
                        {
                            // Precision bounds all digits and scale bounds the digits after the
                            // point; here leading zeros do count. For example -12.345 has length 7
                            // with one sign and one point, so 5 digits, and 7 - 3 - 1 = 3 digits
                            // after the point, which a scale of 2 rejects.
                            int maxPrecisionOfActualParameter = sqljPMD.getPrecisions()[parameterIndex - 1];
                            int numberOfDecimalPointCharactes = 0;
                            int indexOfDecimalPoint;
                            int numberOfSignCharacters = 0;

                            indexOfDecimalPoint = literalValue.indexOf('.');
                            if (indexOfDecimalPoint != -1)
                                numberOfDecimalPointCharactes = 1;
                            if (literalValue.charAt(0) == '-' || literalValue.charAt(0) == '+')
                                numberOfSignCharacters = 1;

                            digitCount = lengthOfValue - (numberOfDecimalPointCharactes + numberOfSignCharacters);
                            if (digitCount > maxPrecisionOfActualParameter)
                            {
                                disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_TOO_MANY_DIGITS",
                                                literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed),
                                                prpStmt.getParameterMetaData().getParameterTypeName(parameterIndex), maxPrecisionOfActualParameter, digitCount);
                                disallowLiteralSubstitution(true, null, disallowMessage);
                                return;
                            }

                            int digitsAfterDecimal = 0;
                            if (indexOfDecimalPoint != -1)
                                digitsAfterDecimal = lengthOfValue - indexOfDecimalPoint - 1;

                            int maxDigitsAfterDecimal = sqljPMD.getScales()[parameterIndex - 1];
                            if (digitsAfterDecimal > maxDigitsAfterDecimal)
                            {
                                disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_TOO_MUCH_SCALE",
                                                literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed),
                                                prpStmt.getParameterMetaData().getParameterTypeName(parameterIndex), maxDigitsAfterDecimal, digitsAfterDecimal);
                                disallowLiteralSubstitution(true, null, disallowMessage);
                                return;
                            }
                        }
                        else if (parameterDB2TypeNumberActual != 480 && parameterDB2TypeNumberActual != 996)
                        {
                            disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_ACUTAL_TYPE_LESS_PRECISE_THAN_GUESSED_TYPE",
                                            literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed), prpStmt.getParameterMetaData()
                                                            .getParameterTypeName(parameterIndex));
                            disallowLiteralSubstitution(true, null, disallowMessage);
                            return;
                        }

                        // BigDecimal built from the text keeps the literal's exact digits and
                        // scale.
                        prpStmt.setBigDecimal(parameterIndex, new BigDecimal(literalValue));
                        return;
                    }
                    case 36: // double literal
                    {
                        // A double literal is bound only to 480 or 996; every other numeric target
                        // is reported as less precise.
                        if (parameterDB2TypeNumberActual == 480 || parameterDB2TypeNumberActual == 996)
                            prpStmt.setDouble(parameterIndex, Double.parseDouble(literalValue));
                        else
                        {
                            disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_ACUTAL_TYPE_LESS_PRECISE_THAN_GUESSED_TYPE",
                                            literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed), prpStmt.getParameterMetaData()
                                                            .getParameterTypeName(parameterIndex));
                            disallowLiteralSubstitution(true, null, disallowMessage);
                        }
                        return;
                    }
                    case 35: // float literal
                    {
                        // A float literal is bound only to 996, and as a BigDecimal from its text
                        // rather than as a double.
                        if (parameterDB2TypeNumberActual == 996)
                            prpStmt.setBigDecimal(parameterIndex, new BigDecimal(literalValue));
                        else
                        {
                            disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_ACUTAL_TYPE_LESS_PRECISE_THAN_GUESSED_TYPE",
                                            literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed), prpStmt.getParameterMetaData()
                                                            .getParameterTypeName(parameterIndex));
                            disallowLiteralSubstitution(true, null, disallowMessage);
                        }
                        return;
                    }
                    default:
                    {
                        // Any other guessed type, such as a date, time, timestamp or character
                        // literal, cannot bind to a numeric parameter.
                        disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_UNSUPPORTED_GUESSED_TYPE",
                                        literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed), prpStmt.getParameterMetaData()
                                                        .getParameterTypeName(parameterIndex));
                        disallowLiteralSubstitution(true, null, disallowMessage);
                        return;
                    }
                }
            }

            case 384: // DATE
            {
                // A date-style or character literal is passed as a string without being parsed
                // here, so the driver does the conversion.
                if (parameterTypeNumberGuessed == 37 || parameterTypeNumberGuessed == 40)
                {
                    prpStmt.setString(parameterIndex, literalValue);
                }
                else
                {
                    disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_UNSUPPORTED_GUESSED_TYPE",
                                    literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed), prpStmt.getParameterMetaData()
                                                    .getParameterTypeName(parameterIndex));
                    disallowLiteralSubstitution(true, null, disallowMessage);
                }
                return;
            }
            case 388: // TIME
            {
                // Same rule as the date case, with the time-style type 38 in place of 37.
                if (parameterTypeNumberGuessed == 38 || parameterTypeNumberGuessed == 40)
                {
                    prpStmt.setString(parameterIndex, literalValue);
                }
                else
                {
                    disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_UNSUPPORTED_GUESSED_TYPE",
                                    literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed), prpStmt.getParameterMetaData()
                                                    .getParameterTypeName(parameterIndex));
                    disallowLiteralSubstitution(true, null, disallowMessage);
                }
                return;
            }
            case 392: // TIMESTAMP
            case 2448: // TIMESTAMP WITH TIME ZONE
            {
                // Timestamp targets, with or without time zone, accept timestamp-style and
                // character literals and are bound through setEnhancedTimestamp, which may add a
                // zone or use DBTimestamp.
                if (parameterTypeNumberGuessed == 39 || parameterTypeNumberGuessed == 40)
                {
                    setEnhancedTimestamp(prpStmt, parameterIndex, parameterTypeNumberGuessed, literalValue);
                }
                else
                {
                    disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_UNSUPPORTED_GUESSED_TYPE",
                                    literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed), prpStmt.getParameterMetaData()
                                                    .getParameterTypeName(parameterIndex));
                    disallowLiteralSubstitution(true, null, disallowMessage);
                }
                return;
            }
            // character parameter types
            case 452:
            case 448:
            case 456:
            {
                // Character parameters accept the date, time, timestamp and character literal
                // types 37 to 40. Each first passes a CCSID check, then a type-specific check, and
                // is then bound as a string.
                switch (parameterTypeNumberGuessed)
                {
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    {
                        int ccsid = sqljPMD.getCcsids()[parameterIndex - 1];
                        // A CCSID of 65535 or 0 gets the bit-data disallow message, with 65535
                        // shown as -1 in that message.
                        if (ccsid == 65535 || ccsid == 0)
                        {
                            disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText(
                                            "MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_NONBINARY_IN_CHAR_FOR_BIT_DATA_PARAMETER", literalValue,
                                            StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed),
                                            prpStmt.getParameterMetaData().getParameterTypeName(parameterIndex), (65535 == ccsid ? -1 : ccsid));
                            disallowLiteralSubstitution(true, null, disallowMessage);
                        }
                        else if (parameterTypeNumberGuessed == 40)
                        {
                            long maxLengthOfValue;
                            // The limit is the described length, compared with the literal's char
                            // count; for example a length of 10 rejects an 11-character literal.
                            maxLengthOfValue = sqljPMD.getLengths()[parameterIndex - 1];
                            // If the value that was set is greater than what the JCC actual parameter expects, disallow
                            if (lengthOfValue > maxLengthOfValue)
                            {
                                disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText(
                                                "MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_TOO_MANY_CHARACTERS", literalValue,
                                                StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed),
                                                prpStmt.getParameterMetaData().getParameterTypeName(parameterIndex), maxLengthOfValue, lengthOfValue);
                                disallowLiteralSubstitution(true, null, disallowMessage);
                            }
                            else
                                prpStmt.setString(parameterIndex, literalValue);
                        }
                        else if (parameterTypeNumberGuessed == 37)
                        {
                            try
                            {
                                // Date.valueOf only validates yyyy-[m]m-[d]d text and its result
                                // is discarded; malformed text throws IllegalArgumentException,
                                // which the catch turns into a disallow.
                                Date.valueOf(literalValue);
                                prpStmt.setString(parameterIndex, literalValue);
                            }
                            catch (IllegalArgumentException IAE)
                            {
                                disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_DATETIME_VALUE",
                                                literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed),
                                                "IBM Data Server Driver for JDBC and SQLJ");
                                // The parse exception is passed along with the message, unlike the
                                // metadata mismatches, which pass null.
                                disallowLiteralSubstitution(true, IAE, disallowMessage);
                            }
                        }
                        else if (parameterTypeNumberGuessed == 38)
                        {
                            try
                            {
                                // Time.valueOf only validates hh:mm:ss text; the original string
                                // is what gets bound.
                                Time.valueOf(literalValue);
                                prpStmt.setString(parameterIndex, literalValue);
                            }
                            catch (IllegalArgumentException IAE)
                            {
                                disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_DATETIME_VALUE",
                                                literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed),
                                                "IBM Data Server Driver for JDBC and SQLJ");
                                disallowLiteralSubstitution(true, IAE, disallowMessage);
                            }
                        }
                        else
                        { // timestamp style literal
                            try
                            {
                                // needsDBTimestamp decides whether the text must be parsed by the
                                // JCC DBTimestamp parser instead of java.sql.Timestamp. That
                                // parser is used only when the JCC version reports feature 1;
                                // otherwise substitution is disallowed with the enhanced-timestamp
                                // version message.
                                if (needsDBTimestamp(literalValue))
                                {
                                    if (false == Configuration.doesJccVersionSupportFeature(1))
                                    {
                                        disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText(
                                                        "MSG_LIT_SUB_JCC_VERSION_DISALLOWS_ENHANCED_TIMESTAMPS", literalValue,
                                                        StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed),
                                                        Configuration.JCCVersionAsString__, "IBM Data Server Driver for JDBC and SQLJ");
                                        disallowLiteralSubstitution(true, null, disallowMessage);
                                    }
                                    else
                                    {
                                        DBTimestamp.valueOfDBString(literalValue);
                                        prpStmt.setString(parameterIndex, literalValue);
                                    }
                                }
                                else
                                {
                                    // Timestamp.valueOf accepts yyyy-[m]m-[d]d hh:mm:ss[.f...] and
                                    // throws IllegalArgumentException otherwise; like the other
                                    // branches, it only validates.
                                    Timestamp.valueOf(literalValue);
                                    prpStmt.setString(parameterIndex, literalValue);
                                }
                            }
                            catch (IllegalArgumentException IAE)
                            {
                                disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_DATETIME_VALUE",
                                                literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed),
                                                "IBM Data Server Driver for JDBC and SQLJ");
                                disallowLiteralSubstitution(true, IAE, disallowMessage);
                            }
                        }
                        return;
                    }

                    default:
                    {
                        // Guessed types outside 37 to 40, the numeric ones included, cannot bind
                        // to a character parameter.
                        disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_UNSUPPORTED_GUESSED_TYPE",
                                        literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed), prpStmt.getParameterMetaData()
                                                        .getParameterTypeName(parameterIndex));
                        disallowLiteralSubstitution(true, null, disallowMessage);
                        return;
                    }
                }
            }
            default:
            {
                // Any described type not listed above disallows substitution, whatever the guessed
                // type.
                disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_PARAMETER_MISMATCH_UNSUPPORTED_GUESSED_TYPE",
                                literalValue, StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(parameterTypeNumberGuessed), prpStmt.getParameterMetaData()
                                                .getParameterTypeName(parameterIndex));
                disallowLiteralSubstitution(true, null, disallowMessage);
                return;
            }
        } // switch (actual db2 type)
    }

    private void setEnhancedTimestamp(PreparedStatement prpStmt, int parameterIndex, short parameterTypeNumberGuessed, String literalValue) throws SQLException
    {

        // Binds a timestamp-style or character literal to a timestamp parameter. When the database
        // supports neither time zones nor more than six fractional digits, the literal goes out as
        // a plain string with no parsing or test, and the driver converts it.
        if (dbInfo_.supportsTimestampWithTimeZone_ == false && dbInfo_.supportsTimestampPrecisionGreaterThan6_ == false)
        {
            prpStmt.setString(parameterIndex, literalValue);
            return;
        }

        // A character literal has to pass the timestamp substitution test first
        if (40 == parameterTypeNumberGuessed)
        {
            // A character literal must first pass testIsTimestampSubstitutionOK; on failure the
            // message names the timestamp generic type 39 rather than the character type.
            if (false == testIsTimestampSubstitutionOK(literalValue))
            {
                String disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_STRING_TO_TIMESTAMP", literalValue,
                                StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(39),
                                "IBM Data Server Driver for JDBC and SQLJ", "3.59", "4.9", "SYSIBM.SYSDUMMY1", "CURRENT TIME ZONE");
                disallowLiteralSubstitution(true, null, disallowMessage);
                return;
            }
        }

        try
        {
            // Without JCC feature 1, the text is parsed by java.sql.Timestamp and bound with
            // setTimestamp, so anything that parser rejects becomes a disallow through the catch
            // below.
            if (Configuration.doesJccVersionSupportFeature(1) == false
                            || (dbInfo_.supportsTimestampWithTimeZone_ == false && dbInfo_.supportsTimestampPrecisionGreaterThan6_ == false))
            {
                prpStmt.setTimestamp(parameterIndex, Timestamp.valueOf(literalValue));
                return;
            }

            // Else both the db2 version AND the jcc version support enhanced timestamps

            if (dbInfo_.supportsTimestampWithTimeZone_)
            {
                // When the database supports time zones and the literal has none, the connection's
                // time zone text is appended to the trimmed literal, so setDBTimestamp gets a
                // zoned value. A literal that already has a zone is passed on untrimmed.
                String trimmed = literalValue.trim();
                if (false == isTimezonePresent(trimmed))
                    literalValue = trimmed + connectionsTimeZoneLI_;
            }

            ((DB2PreparedStatement) prpStmt).setDBTimestamp(parameterIndex, DBTimestamp.valueOfDBString(literalValue));
        }
        catch (IllegalArgumentException IAE)
        {
            // literalValue here may already include the appended zone, so the message shows the
            // text that failed to parse.
            String disallowMessage = (false == generateDisallowReasonMessage()) ? null : Messages.getText("MSG_LIT_SUB_DISALLOW_DATETIME_VALUE", literalValue,
                            StaticProfileConstants.getNameOfLiteralSubstitutionGenericType(39),
                            "IBM Data Server Driver for JDBC and SQLJ");
            disallowLiteralSubstitution(true, IAE, disallowMessage);
        }

        return;
    }

    @Override
    public boolean isSuccessfulLiteralReplacement(String literalValue, short type, StringBuilder builder, char specialCasesBitMask,
                    EscapeLexer.ParenthesizedLevelDetail currentLevelDetails)

    {
        // Appends the replacement for one literal to builder and returns whether the literal
        // became a parameter. A bare ? is used when neither of the conditions below applies.
        String appendString = "?";
        long literalValLong;
        int decimalPrecision;
        int decimalScale;
        int literalLength;
        int newLiteralLength;
        boolean givenLiteralIsParameterized = true;
        int lengthOfValue = 0;
        int periodPoint = 0;

        // Literals in an ORDER BY expression list or a table correlation clause are not
        // substituted: nothing is appended, nothing is recorded, and false is returned.
        if (currentLevelDetails.inOrderByExpressionList_ || currentLevelDetails.isTableReferenceCorrelationClause_)
        {
            givenLiteralIsParameterized = false;
            appendString = "";
        }
        else if (0 == (specialCasesBitMask & 1)
                        && (currentLevelDetails.inSelectExpressionList_
                        || currentLevelDetails.isFunctionInvocation_ || (0 != (specialCasesBitMask & 16))))
        {
            // A typed marker is used when bit 1 of specialCasesBitMask is clear and the literal is
            // in a select list, in a function invocation, or bit 16 is set; each type then gets a
            // CAST sized from the literal's text.
            switch (type)
            {
                case 37:
                    appendString = "CAST (? AS DATE)";
                    break;
                case 38:
                    appendString = "CAST (? AS TIME)";
                    break;
                case 39:
                {
                    String precisionString = "";
                    String timeZoneString = ""; // e.g. for WITH TIME ZONE

                    // Precision and zone are read from the trimmed text. A zone, if present,
                    // starts at the later of the last '-' and the last '+', and it is cut off
                    // before the fractional digits are counted.
                    String trimmed = literalValue.trim();
                    lengthOfValue = trimmed.length();
                    if (isTimezonePresent(trimmed))
                    {
                        timeZoneString = " WITH TIME ZONE";
                        // strip the zone, which starts at the last sign character
                        int zoneMinusIndicator = trimmed.lastIndexOf("-");
                        int zonePlusIndicator = trimmed.lastIndexOf("+");
                        int zoneIndicator = zoneMinusIndicator > zonePlusIndicator ? zoneMinusIndicator : zonePlusIndicator;
                        trimmed = trimmed.substring(0, zoneIndicator).trim();
                        lengthOfValue = trimmed.length();
                    }
                    // Fractional digits set the precision only when the database allows more than
                    // six: 7 to 9 digits give TIMESTAMP(9), 10 or more give TIMESTAMP(12), and 6
                    // or fewer add nothing. For example, a 7-digit fraction with a zone yields
                    // CAST (? AS TIMESTAMP(9) WITH TIME ZONE).
                    if (dbInfo_.supportsTimestampPrecisionGreaterThan6_)
                    {
                        periodPoint = trimmed.indexOf('.');
                        if (-1 != periodPoint)
                        {
                            int digitsAfterDecimal = lengthOfValue - periodPoint - 1;
                            if (9 < digitsAfterDecimal)
                                precisionString = "(12)";
                            else if (6 < digitsAfterDecimal)
                                precisionString = "(9)";
                        }
                    }
                    appendString = "CAST (? AS TIMESTAMP" + precisionString + timeZoneString + ")";
                    break;
                }
                case 36:
                    appendString = "CAST (? AS DOUBLE)";
                    break;
                case 35:
                    // A float literal becomes DECFLOAT(34) where the database supports it, and
                    // DOUBLE otherwise.
                    if (dbInfo_.supportsDecFloat_)
                        appendString = "CAST (? AS DECFLOAT(34))";
                    else
                        appendString = "CAST (? AS DOUBLE)";
                    break;
                case 33:

                    // Values within the 32-bit int range get INT; larger ones get BIGINT, or
                    // DECIMAL(19,0) without BIGINT support, so 3000000000 is not INT. Text that
                    // does not fit in a long makes Long.parseLong throw NumberFormatException out
                    // of this method.
                    literalValLong = Long.parseLong(literalValue);
                    if (literalValLong >= -2147483648L && literalValLong <= 2147483647L)
                        appendString = "CAST (? AS INT)";
                    else if (dbInfo_.supportsBigInt_)
                        appendString = "CAST (? AS BIGINT)";
                    else
                        appendString = "CAST (? AS DECIMAL(19,0))";
                    break;

                case 34:
                    {
                        // Precision counts digits, excluding one sign and one point, and scale
                        // counts digits after the point; for example 123.45 gives precision 5 and
                        // scale 2.
                        periodPoint = literalValue.indexOf('.');
                        int charactersNotDigits = 0;

                        if (-1 != periodPoint)
                            charactersNotDigits++;
                        if (literalValue.charAt(0) == '-' || literalValue.charAt(0) == '+')
                            charactersNotDigits++;

                        lengthOfValue = literalValue.length();
                        decimalPrecision = lengthOfValue - charactersNotDigits;
                        decimalScale = 0;
                        if (-1 != periodPoint)
                            decimalScale = lengthOfValue - periodPoint - 1;

                        // round the scale and the precision up to multiples of 5, keeping within the maximum precision of 31
                        int newScale = 0;
                        if (decimalScale > 0)
                        {
                            // Scale is rounded up to a multiple of 5 and precision grows by the
                            // same amount, then precision is rounded up to a multiple of 5 if it
                            // is below 30. For example 123.45 gives scale 5 and precision 8, then
                            // 10, so the result is DECIMAL(10,5).
                            newScale = ((decimalScale - 1) / 5 + 1) * 5;
                        }

                        int scaleDifference = newScale - decimalScale;
                        int newPrecision = decimalPrecision + scaleDifference;
                        // If growing the scale pushes precision past 31, the literal's own
                        // precision and scale are kept; for example 28 digits with scale 1 would
                        // need 32, so DECIMAL(28,1) is used. A precision of 30 or 31 is left
                        // unrounded.
                        if (newPrecision > 31)
                        {
                            newPrecision = decimalPrecision;
                            newScale = decimalScale;
                        }
                        else if (newPrecision < 30)
                            newPrecision = ((newPrecision - 1) / 5 + 1) * 5;
                        appendString = "CAST (? AS DECIMAL(" + newPrecision + "," + newScale + "))";

                        break;
                    }

                case 40:
                    // The length is in bytes of the platform default charset, so multibyte
                    // characters can make it larger than the char count.
                    literalLength = literalValue.getBytes().length; //might differ from length for extended characters
                    newLiteralLength = literalLength;
                    // round the VARCHAR length up in steps that grow with the length
                    if (literalLength < 2)
                        newLiteralLength = 1;
                    else if (literalLength <= 20)
                        newLiteralLength = ((literalLength - 1) / 5 + 1) * 5;
                    else if (literalLength <= 100)
                        newLiteralLength = ((literalLength - 1) / 20 + 1) * 20;
                    else if (literalLength <= 1000)
                        newLiteralLength = ((literalLength - 1) / 100 + 1) * 100;
                    else if (literalLength < 32000)
                        newLiteralLength = ((literalLength - 1) / 1000 + 1) * 1000;
                    // The byte length is rounded up in steps that widen with size: 0 or 1 gives 1,
                    // 7 gives 10, 21 gives 40, 150 gives 200, 1500 gives 2000, and 32000 or more
                    // is kept as is.
                    appendString = "CAST (? AS VARCHAR(" + newLiteralLength + "))";
                    break;

                default:
                    // Any other type, such as 41, is left unsubstituted: nothing is appended,
                    // nothing is recorded, and false is returned.
                    appendString = "";
                    givenLiteralIsParameterized = false;
                    break;
            }
        }

        if (givenLiteralIsParameterized)
        {
            // The index is one more than the current size of literals_, and it is the same index
            // that validateAndSetSingleParameter later uses to read back the value and guessed
            // type.
            int literalIndex = literals_.size() + 1; //1 based
            addLiteralValue(literalIndex, literalValue);
            addLiteralType(literalIndex, type);
        }

        builder.append(appendString);
        return givenLiteralIsParameterized;
    }
}
