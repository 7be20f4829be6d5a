package com.ibm.pdq.tools.internal.generatePdqXml;

import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementAttributes;

import java.sql.ResultSet;

// Cursor attribute handling shared by the readers of dynamic statement cache entries.
public class DynamicStatementCacheUtilities {
	
	/**
	 * Sets concurrency, result set type and holdability from the prepare attributes text, then
	 * from the CURSOR_HOLD flag. The flag runs second, so a Y or N value overrides any holdability
	 * found in the text.
	 */
	static void setCursorAttributes(PDQXmlStatementAttributes pdqXmlStatementAttributes, String cursorIsWithHold, String prepareAttributes, String packagePreparedFrom) {
		if (null != prepareAttributes) {

			
			//Look for "FOR UPDATE OF"
			if (StaticProfileConstants.forUpdateOfPat.matcher(prepareAttributes).find()) {
				pdqXmlStatementAttributes.setConcurrency(ResultSet.CONCUR_UPDATABLE); 
			} else
				
				//Look for "FOR READ ONLY" or "FOR FETCH ONLY":
				if (StaticProfileConstants.forReadOnlyPat.matcher(prepareAttributes).find()) {
					pdqXmlStatementAttributes.setConcurrency(ResultSet.CONCUR_READ_ONLY); 
				}    

			// Unlike concurrency, the type is always set when attributes are present, falling back
			// to forward-only.
			if (StaticProfileConstants.scrollSensitivePat__.matcher(prepareAttributes).find()) {
				pdqXmlStatementAttributes.setType(ResultSet.TYPE_SCROLL_SENSITIVE); 
			} else {
				if (StaticProfileConstants.scrollInsensitivePat__.matcher(prepareAttributes).find()) {
					pdqXmlStatementAttributes.setType(ResultSet.TYPE_SCROLL_INSENSITIVE); 
				} else {             
					pdqXmlStatementAttributes.setType(ResultSet.TYPE_FORWARD_ONLY); 
				}
			}
			if (StaticProfileConstants.withHoldPat__.matcher(prepareAttributes).find()){
				pdqXmlStatementAttributes.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
			}
		}


		// The comparison ignores case and is called on the literal, so a null flag matches neither
		// branch and leaves holdability as the text set it.
		if ("Y".equalsIgnoreCase(cursorIsWithHold)) { //NLS_EXCLUDE
			pdqXmlStatementAttributes.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);             
		} else  
			if ("N".equalsIgnoreCase(cursorIsWithHold)) { //NLS_EXCLUDE
				// Under flag N, the package prefix decides the holdability.
				if (!packagePreparedFrom.startsWith("SYSLH")) { //NLS_EXCLUDE
					//Not prepared from a SYSLH package: cursors close at the end of a transaction.
					pdqXmlStatementAttributes.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
				} else {
					//Prepared from a SYSLH package: treat the cursor as held over commit.
					pdqXmlStatementAttributes.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
				}
			} else if (StaticProfileConstants.isValueSet(cursorIsWithHold)) { 
				//Unknown value: ignored, no error is raised.
			}
	}
}
