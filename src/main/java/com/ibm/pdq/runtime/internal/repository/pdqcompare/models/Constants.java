/*
 * Holds template keys, CSS class names and HTML format strings shared by the difference-report
 * models, plus small stateless helpers that build anchors, yes/no labels and a table. Of the
 * helpers, only getTableHtml calls a template loader. It fills the table template with header and
 * data markup that the caller has already rendered.
 */
package com.ibm.pdq.runtime.internal.repository.pdqcompare.models;

import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.repository.HTMLTemplateLoader;

import java.io.IOException;
import java.util.Hashtable;

public class Constants
{	
	//Common templates
	public static final String DIFF_RPRT_TMPLT = "differencereport";
	public static final String SIMPLE_PRPTY_TMPLT = "simpleproperty";
	public static final String TWISTY_TMPLT = "twisty";
	public static final String TWISTY_TABLE_COLUMN_TMPLT = "twistyTableColumn";
	public static final String PKG_PRPTY_TMPLT = "packageproperty";
	public static final String SUBSELECT_TMPLT = "subselect";
	public static final String PRPTY_TMPLT = "property";
	public static final String TABLE_COLUMN_TMPLT = "tableColumn";
	public static final String TABLE_TMPLT = "table";
	public static final String TABLE_CLASS_HEADER = "trHeader";
	public static final String TABLE_CLASS_ROW = "trCellWhite";
	public static final String TABLE_LAYOUT_TMPLT = "tableLayout";	
	public static final String REPORT_SUMMARY_TMPLT = "packageSummaryTableDesc";
	public static final String TABLE_SUMMARY_TMPLT = "packageTableSubsection";
	public static final String PKG_TABLE_SUBDESCRIPTION_TMPLT = "packageTableSubdescription";
	public static final String PKG_ATTRIB_CHANGE_TMPLT = "packageattribchange";
	
	public static final String BACK_TO_TOP_ID = "BackToTop";
	
	/**
	 * Format for an in-page link: the first argument is the target id without the leading hash,
	 * the second is the visible text.
	 */
	private static final String HTML_REF_LINK = "<a href=\"#%s\">%s</a>";
	private static final String HTML_REF_NAME = "<a name=\"%s\">%s</a>";
	
	/**
	 * Appended to a package id to form the anchor ids of its change and description sections, as
	 * PackageModel does.
	 */
	protected static final String PKG_CHNG_SECTION_ID_SUFX = "_chng";
	protected static final String PKG_DESCR_SECTION_ID_SUFX = "_descr";
	
	/**
	 * Maps the flag to the localized yes or no message, so callers get display text rather than
	 * "true" or "false".
	 */
	public static String getYesOrNoValue(boolean value)
	{
		String result;
		
		if(value) 
		{
			result = Messages.getText("MSG_DIFFERENCE_REPORT_YES");
		}
		else
		{
			result = Messages.getText("MSG_DIFFERENCE_REPORT_NO");
		}
		
		return result;
	}
	
	/**
	 * For example, href "P1_chng" and value "Changes" give <a href="#P1_chng">Changes</a>; both
	 * arguments are inserted verbatim, with no HTML escaping.
	 */
	public static String getRefLinkHtml(String href, String value)
	{
		return String.format(HTML_REF_LINK, href, value);
	}
	
	/**
	 * Builds the named anchor that getRefLinkHtml points to; PackageModel uses it to title a
	 * package's change section.
	 */
	public static String getRefNameHtml(String refId, String text)
	{		
		return String.format(HTML_REF_NAME, refId, text);
	}
	
	//Header templates
	public static final String DESCRIPTION_LABEL_HTML = "%s:<br />";

	/**
	 * Format for a value line, e.g. "V1" becomes "V1<br />"; the label format above also adds a
	 * colon.
	 */
	public static final String DESCRIPTION_VALUE_HTML = "%s<br />";
	
	public static final String CLIENT_OPTIMIZATION_TMPLT = "runtimeGroup";
	public static final String CLIENT_CSS_TMPLT = "cssStyle";	
	public static final String TABLE_CLASS = "subSecTable";
	public static final String DIV_CLASS = "subSection";
	public static final String TD_CLASS_BOLD = "sub1DescrBold";
	public static final String TD_CLASS_DESC = "sub1Descr";
	public static final String TD_CLASS_BOLD_2 = "sub2DescrBold";
	public static final String TD_CLASS_DESC_2 = "sub2Descr";
	
	//Table templates
	public static final String TABLE_HEADER_CELL_TMPLT = "tableHeaderCell";
	public static final String TABLE_DATA_CELL_TMPLT = "tableDataCell";
	public static final String TABLE_NUM_DATA_CELL_TMPLT = "tableNumericDataCell";
	public static final String TABLE_ROW_TMPLT = "tableRow";
	public static final String JAVA_SCRIPT_TMPLT = "jscript";
		
	/**
	 * Both builders are read whole with toString and stored under table_header and table_data, the
	 * keys the table template is filled from. A null builder throws before the loader is called.
	 * The result is a new builder holding the loaded text.
	 */
	public static StringBuilder getTableHtml(HTMLTemplateLoader loader, StringBuilder tblHeaderRow, StringBuilder tblDataRows) throws IOException
	{    	
        Hashtable<String,String> variables = new Hashtable<String, String>();
        variables.put("table_header", tblHeaderRow.toString());
        variables.put("table_data", tblDataRows.toString());
        
        StringBuilder result = new StringBuilder();
        result.append(loader.load(Constants.TABLE_TMPLT, variables));
        
        return result;
	}
}
