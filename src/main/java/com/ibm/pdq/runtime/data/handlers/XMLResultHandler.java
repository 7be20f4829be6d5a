package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Implementation of a ResultHandler, which is expected to produce single
 * String containing XML formatted output. The table name of the result set will
 * be used as the tag for each row, or "row" when the table name is empty. Column labels will be used as tags
 * inside each row tag.
 * This class escapes the &, ', <, >, and " characters.
 * This class will use the column label for both the XML open and close tags.
 */

public class XMLResultHandler implements ResultHandler<String> {
	static final String AMP = "&amp;";
	static final String LESS_THAN = "&lt;";
	static final String GREATER_THAN = "&gt;";
	static final String APOS = "&apos;";
	static final String QUOT = "&quot;";
	@Override
	public String handle(final ResultSet rs) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			ResultSetMetaData resultSetMetaData = rs.getMetaData();
			final int columnCount = resultSetMetaData.getColumnCount();
			
			// Every row tag uses the table name of column 1; a null table name yields the tag
			// "<null>", and an empty table name yields the tag "<row>".
			final String tableName = resultSetMetaData.getTableName(1);
			final String table = (tableName != null && tableName.length() == 0) ? "row" : toXMLString(tableName);

			stringBuffer.append("<result>\n");
			while (rs.next()) {			
				// The table name is escaped in the tag, but no other check is made that it forms a
				// valid XML name.
				stringBuffer.append("\t<"+table+">");
				for (int x = 1; x <= columnCount; x++) {
					stringBuffer.append("<");
					stringBuffer.append(toXMLString(resultSetMetaData.getColumnLabel(x)));
					stringBuffer.append(">");					
					// getString returns null for SQL NULL, and toXMLString passes null through, so
					// the element body becomes the text "null".
					stringBuffer.append(toXMLString(rs.getString(x)));
					stringBuffer.append("</");
					stringBuffer.append(toXMLString(resultSetMetaData.getColumnLabel(x)));
					stringBuffer.append(">");
				}
				stringBuffer.append("</"+table+">\n");
			}
			stringBuffer.append("</result>");
		} catch (SQLException e) {
			// The partial output is discarded; any SQLException becomes a DataRuntimeException
			// with location 10042.
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_XML_RS"), e, 10042);
		}		
		return stringBuffer.toString();
	}

	/**
	 * Escapes the five characters XML reserves; for example a<b&c becomes a&lt;b&amp;c. Null stays
	 * null.
	 */
	private String toXMLString(final String value) {
		if (value != null) {
			int valueLength = value.length();
			StringBuffer sb = new StringBuffer(valueLength);

			for (int i = 0; i < valueLength; i++) {
				char c = value.charAt(i);

				switch (c) {
				case '&':
					sb.append(AMP);
					break;
				case '<':
					sb.append(LESS_THAN);
					break;
				case '>':
					sb.append(GREATER_THAN);
					break;
				case '\'':
					sb.append(APOS);
					break;
				case '"':
					sb.append(QUOT);
					break;
				default:
					sb.append(c);
				}
			}
			return sb.toString();
		} else {
			return null;
		}
	}
}
