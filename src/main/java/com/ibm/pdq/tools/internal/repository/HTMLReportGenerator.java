/*
 * Builds an HTML report of the runtime group versions held in a repository schema. The public
 * generateReport methods get a RuntimeGroupManager, list and sort the groups, and then build HTML
 * strings: a summary table, one detail section per group, and connection facts. HTMLTemplateLoader
 * fills named templates from Hashtable variables to produce that HTML. An optional
 * ArtifactOptionsSet gives a runtime group name and version filter and a report length. Each
 * detail section reads the group's three property files and its pureQuery XML; the inner
 * BasePDQXMLParser turns the XML into a PDQBaseModel whose package models feed the package and SQL
 * tables.
 */
package com.ibm.pdq.tools.internal.repository;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ContactInfo;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroup;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager.MemberType;
import com.ibm.pdq.runtime.internal.repository.api.SavedData;
import com.ibm.pdq.runtime.internal.repository.metadata.parser.MetadataParser;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.AbstractMetadataListener;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.PDQDiffReportException;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.models.Constants;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.models.PDQBaseModel;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.models.PDQBaseModel.StatementSetModel;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.models.PackageModel;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.models.StatementModel;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Generates an HTML report of the runtime groups stored in a repository.
 * 
 */
public class HTMLReportGenerator {

    /**
     * These labels are looked up once, when the class is initialized, and every instance shares
     * them. ACTIVE and INACTIVE fill the status columns. NONE stands in for a missing or empty
     * contact and for an empty property table.
     */
    private static final String REPORT_TITLE = Messages.getText("MSG_OPTIMIZER_REPSTRY_REPORT_TITLE_2");
    private static final String CONTACT= Messages.getText("MSG_OPTIMIZER_REPSTRY_REPORT_CONTACT_2");
    private static final String OPTIMIZATION_PRPTY= Messages.getText("MSG_OPTIMIZER_REPSTRY_REPORT_OPTIMIZATION_PROPERTIES_2");
    private static final String BIND_PRPTY= Messages.getText("MSG_OPTIMIZER_REPSTRY_REPORT_BIND_PROPERTIES");
    private static final String CONFIGURE_PRPTY= Messages.getText("MSG_OPTIMIZER_REPSTRY_REPORT_CONFIGURE_PROPERTIES");
    private static final String ACTIVE= Messages.getText("MSG_OPTIMIZER_REPSTRY_REPORT_ACTIVE");
    private static final String INACTIVE= Messages.getText("MSG_OPTIMIZER_REPSTRY_REPORT_INACTIVE");
    private static final String NONE= Messages.getText("MSG_OPTIMIZER_REPSTRY_REPORT_NONE");

    /**
     * One loader per generator. Every table builder below fills its templates through it.
     */
    private HTMLTemplateLoader loader;
    /**
     * Stays null with the default constructor. Every read of it first checks for null, so without
     * options no name or version filter applies and the SQL tables are never cut as a short
     * report.
     */
    private ArtifactOptionsSet options = null;

    /**
     * Default method to create HTML report object
     */
    public HTMLReportGenerator() {
        // Without options, every runtime group gets a summary row and a detail section, and SQL
        // tables are included.
        loader = new HTMLTemplateLoader();
    }

    /**
     * Method to create HTML report object
     * @param opt artifact set options.
     */
    public HTMLReportGenerator(ArtifactOptionsSet opt) {
        loader = new HTMLTemplateLoader();
        // Kept by reference and read again during each report build, not copied.
        options = opt;
    }

    /**
     * Make a report from the repository.
     * 
     * Reads the runtime groups of the repository and writes the HTML report
     *      
     * @param conn              is connection to the repository. 
     * @param schema            name of the schema inside the repository 
     * @param writer            report output
     */
    public void generateReport(Connection conn, String schema, Writer writer) throws MetadataException{
        // Any exception from getting the manager or building the page is wrapped, with its cause,
        // in MetadataException, so callers handle one checked type. On success printHtml has
        // already closed the writer.
        try {
            // Get manager
            RuntimeGroupManager rgm = ManagerFactory.getRuntimeGroupManager(conn, schema);

            //Process and generate the report
            printHtml(writer, rgm, conn);
        } catch (Exception e) {
            // The original exception is kept as the cause, so SQL, IO and parse failures can still
            // be told apart.
            throw new MetadataException(e);
        }
    }

    /**
     * Process and generate the report
     *      
     * @param writer report output
     * @param rgm    is the {@link RuntimeGroupManager}
     * @param conn              is connection to the repository. 
     */
    private StringBuilder printHtml(Writer writer, RuntimeGroupManager rgm, Connection conn) throws MetadataException, IOException, PDQDiffReportException, SQLException{
        /* sort runtime groups by name and version */
        List<RuntimeGroup> groups = rgm.list();
        // The list from rgm.list() is sorted in place, so it must be mutable. The summary rows and
        // the detail sections both iterate this list, which keeps them in the same order.
        Collections.sort(groups, new RuntimeGroupComparator());

        /* results will ultimateley be written to the writer. */
        StringBuilder results = new StringBuilder();

        // The order of appends fixes the page order: first the summary table, then one section per
        // group.
        results.append(printRuntimeGroupsSummaryTable(groups));
        results.append(detailedTables(rgm, groups));

        // These keys fill the "runtimeGroup" page template. Hashtable.put rejects a null value, so
        // each value put here must be non-null.
        Hashtable<String, String> variables = new Hashtable<String,String>();
        // The style and script templates need no variables, so each gets an empty table.
        variables.put("style", loader.load("cssStyle", new Hashtable<String, String>()));
        variables.put("script", loader.load("jscript", new Hashtable<String, String>()));
        variables.put("backtotop_id", "BackToTop");
        variables.put("save", Messages.getText("MSG_DIFFERENCE_REPORT_SAVE"));
        variables.put("title", REPORT_TITLE);

        //Grab the current date time
        String date = null;
        try {
            // Long date and long time in the JVM default locale. If formatting throws,
            // Date.toString is used instead, so a date is always shown.
            date = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            date = Calendar.getInstance().getTime().toString();
        }

        //Report summary
        StringBuilder summary = new StringBuilder();

        String connUrl = null;
        String connUser = null;

        // With no connection, user and URL stay null. escapeHtml returns null, and String.format
        // renders null as the text "null" in the summary.
        if (conn != null){
            connUrl = conn.getMetaData().getURL();
            connUser = conn.getMetaData().getUserName();
        }

        //create strings for writing summary of report
        printReportSummaryTitleHtml(Messages.getText("MSG_REPORT_CREATED_ON"), date, summary);
        // getMetaData calls may throw SQLException. It propagates to generateReport, which wraps
        // it.
        printReportSummaryTitleHtml(Messages.getText("MSG_REPORT_CREATED_BY"), connUser, summary);
        printReportSummaryTitleHtml(Messages.getText("MSG_DIFFERENCE_REPORT_REPOSITORY_CONNECTION_NAME"), connUrl, summary);

        // The summary and body go in as plain strings. The template does no further escaping,
        // which is why the builders escape repository values themselves.
        variables.put("report_summary",summary.toString());
        variables.put("runtime_groups",results.toString());


        //Write out the final results to writer
        writer.write(loader.load("runtimeGroup", variables));
            
        
        // The writer is closed here, even when the caller supplied it, so nothing more can be
        // written to it. The file overload closes it again; closing an already closed Writer has
        // no effect.
        writer.close();

        // Returns only the body HTML, without the page wrapper or summary. generateReport ignores
        // this value.
        return results;
    }

    /**
     * Distributor of information in the String connLabel onto a table in the String results
     * 
     * Used in making a report summary
     * 
     */
    private void printReportSummaryTitleHtml(String connLabel,String connValue, StringBuilder result) throws IOException {

        // Each call builds its own small table from "packageSummaryTableDesc" with one label and
        // one value, so the three calls in printHtml produce three stacked tables. The label is
        // message text and is not escaped; the value is escaped.
        StringBuilder headers = new StringBuilder();
        StringBuilder values  = new StringBuilder();
        headers.append(String.format("%s:<br />", connLabel));
        values.append(String.format("%s<br />", escapeHtml(connValue)));
        Hashtable<String, String> variables = new Hashtable<String, String>();

        variables.put("headers1", headers.toString());
        variables.put("values1", values.toString());
        // Empty wrapper classes and the sub2 cell classes set these rows apart from the sub1
        // styling of the group subsections.
        variables.put("div_class", "");
        variables.put("table_class", "");
        variables.put("td_class1", "sub2DescrBold");
        variables.put("td_class2", "sub2Descr");

        result.append(loader.load("packageSummaryTableDesc", variables));
    }
    
    /**
     * Returns a summary table for runtime groups
     * 
     * 
     */

    private StringBuilder printRuntimeGroupsSummaryTable(List<RuntimeGroup> groups) throws MetadataException, IOException {
        // The counts cover every group in the list, including groups that the name and version
        // filter later hides.
        StringBuilder tableSubsec = printTableSubsection(groups, loader);
        
        
        // These stay null when there are no groups. They are only used under the same size check
        // below.
        StringBuilder tblHeaderRow = null;
        StringBuilder tblDataRows = null;
        
        // Header and data rows are built only when at least one group exists. With none, the
        // "table" key is never put, because Hashtable would reject a null value.
        if (groups.size()>0){
            //Create the table title/header
            tblHeaderRow = rgsSummaryTblHeaderRowHtml(loader);
            //One row for each runtime group
            tblDataRows = rgsSummaryTblDataRowHtml(groups, loader);
        }
            
        //Build up the table object
        Hashtable<String, String> variables = new Hashtable<String, String>();
        variables.put("title", Messages.getText("MSG_DIFFERENCE_REPORT_SUMMARY"));
        // Blank id, name and back-to-top values, unlike the detail sections, which set all three.
        variables.put("id", "");
        variables.put("name", "");
        variables.put("backtotop_title", "");
        variables.put("backtotop_id", "");
        if (groups.size()>0)
            variables.put("table", Constants.getTableHtml(loader,tblHeaderRow,tblDataRows).toString());
        variables.put("sub_sec", tableSubsec.toString());
        variables.put("sub_desc", "");
            
        StringBuilder result = new StringBuilder();
        result.append(loader.load("tableLayout", variables));
        
        // These headings are fixed English text, not looked up through Messages.
        if (groups.size()>0)
            result.append("<h4>Runtime Group Version Details</h4>");
        else{
            // When there are no groups, a second tableLayout with only a blank title is appended
            // before the notice.
            Hashtable<String, String> vars = new Hashtable<String, String>();
            vars.put("title", "");
            result.append(loader.load("tableLayout", vars));
            result.append("<h4><CENTER>The repository does not contain any runtime groups.</CENTER></h4>");
        }
        return result;
        
    }

    /**
     * Returns the table header row for the runtime group summary table
     *         
     */
    private StringBuilder rgsSummaryTblHeaderRowHtml(HTMLTemplateLoader loader) throws MetadataException, IOException {
        // One table is reused for all four cells; each put overwrites width and column_data. The
        // widths 15, 10, 10 and 65 add up to 100.
        Hashtable<String, String> variables = new Hashtable<String, String>();
        StringBuilder aTableRowHeader = new StringBuilder();

        //first header row:
        variables.put("width", "15");
        variables.put("column_data", Messages.getText("MSG_REPORT_RUNTIME_GROUP"));
        aTableRowHeader.append(loader.load("tableHeaderCell", variables));

        variables.put("width", "10");
        variables.put("column_data", Messages.getText("MSG_REPORT_RUNTIME_GROUP_VERSION"));
        aTableRowHeader.append(loader.load("tableHeaderCell", variables));

        variables.put("width", "10");
        variables.put("column_data", Messages.getText("MSG_REPORT_VERSION_STATUS"));
        aTableRowHeader.append(loader.load("tableHeaderCell", variables));

        variables.put("width", "65");
        variables.put("column_data", CONTACT);
        aTableRowHeader.append(loader.load("tableHeaderCell", variables));
        
        // Cleared so the cell keys do not reach the row template, which only needs table_row.
        variables.clear();
        variables.put("table_row", aTableRowHeader.toString());

        StringBuilder results = new StringBuilder().append(loader.load("tableRow", variables));
        return results;
    }
    
    /**
     * Encodes plain text so that it is shown literally inside HTML content and attributes.
     */
    private static String escapeHtml(String text) {
        // Null passes through unchanged. Callers that format it with %s then get the text "null";
        // a direct Hashtable.put of it would throw.
        if (text == null)
            return null;
        // Each character is mapped once in a single pass, so an inserted entity is never escaped
        // again. Quotes are encoded too, because escaped values also serve as ids. Example: a<b &
        // "c" becomes a&lt;b &amp; &quot;c&quot;.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Orders by name ignoring case, then by version ignoring case, both compared as text. Versions
     * "9" and "10" therefore sort as "10" before "9", because '1' sorts before '9'.
     */
    private class RuntimeGroupComparator implements Comparator<RuntimeGroup>  {
        public int compare (RuntimeGroup rGroup1, RuntimeGroup rGroup2) {
            int result = rGroup1.getName().compareToIgnoreCase(rGroup2.getName());
            if (result == 0)
                result = rGroup1.getVersion().compareToIgnoreCase(rGroup2.getVersion());
        return result;
        }
    }

    /**
     * Returns the data filled table data rows for the runtime group summary table
     * 
     * 
     */
    private StringBuilder rgsSummaryTblDataRowHtml(List<RuntimeGroup> groups, HTMLTemplateLoader loader) 
                                throws MetadataException, IOException {

        Hashtable<String, String> variables = new Hashtable<String, String>();
        StringBuilder tableRowsHTML = new StringBuilder();
        StringBuilder aTableRowHTML = null;

        // Both filter values are read once per call. Each is null when no options were given or
        // the option is absent.
        String grpName =   options!= null ? options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID) : null;
        String grpVersion =   options!= null ? options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_VERSION) : null;
        
        for (RuntimeGroup rg: groups){
            
            String name=rg.getName();
            String version=rg.getVersion();
            
            // The filter applies when either option is given. The inner test then compares only
            // the values that were supplied. The match is
            // exact and case-sensitive, unlike the case-insensitive sort order.
            if (grpName != null  || grpVersion !=  null ){
                // Example: with name G1 and version 2 given, G1/1 is skipped and G1/2 is kept.
                // With only name G1 given, every version of G1 is kept.
                if ((grpName != null && grpName.compareTo(name) != 0) || (grpVersion != null && grpVersion.compareTo(version) != 0))  
                    continue;
            }

            String isActive = rg.isActive() ? ACTIVE : INACTIVE;
            
            ContactInfo contactInfo = rg.getContactInfo();
            // A missing ContactInfo and empty contact text both show NONE.
            String contact = (contactInfo == null) ? NONE : contactInfo.getText();
            if (contact.equals(""))
                contact = NONE;
             
            aTableRowHTML = new StringBuilder();

            variables.clear();
            // The anchor id is the escaped name and version joined with no separator.
            // detailedTables builds the section id the same way, so the summary link leads to that
            // group's section.
            String rgId = escapeHtml(name+version);
            // The escaped name is the visible text of the link to that id.
            String rgNameLink = Constants.getRefLinkHtml(rgId, escapeHtml(name));
            variables.put("column_data", rgNameLink);
            aTableRowHTML.append(loader.load("tableDataCell", variables));
            
            variables.put("column_data", escapeHtml(version));
            // The version goes in a numeric cell; the other three columns use the plain data cell
            // template.
            aTableRowHTML.append(loader.load("tableNumericDataCell", variables));
 
            variables.put("column_data", isActive);
            aTableRowHTML.append(loader.load("tableDataCell", variables));

            variables.put("column_data", escapeHtml(contact));
            aTableRowHTML.append(loader.load("tableDataCell", variables));          

            //Create the row
            variables.clear();
            // The four cells are wrapped into one row. variables was cleared first, so only
            // table_row reaches the row template.
            variables.put("table_row", aTableRowHTML.toString());
            tableRowsHTML.append(loader.load("tableRow", variables));
        }

        return tableRowsHTML;
    }

    /**
     * Major summary for analyzed repository
     * 
     *      
     * @param groups
     * @param loader
     */
    private StringBuilder printTableSubsection(List<RuntimeGroup> groups, 
                                               HTMLTemplateLoader loader) throws IOException {

        Hashtable<String, String> variables = new Hashtable<String, String>();

        // Every group is counted either active or inactive, so the total equals the list size.
        // Example: three groups with one inactive gives total 3, inactive 1 and active 2.
        Integer activeRgs=0;
        Integer inactiveRgs=0;

        for (RuntimeGroup rg: groups){
            if (rg.isActive()){
                activeRgs++;
            }else{
                inactiveRgs++;
            }
        }
        Integer rgs = activeRgs + inactiveRgs;

        StringBuilder headers = new StringBuilder();
        StringBuilder values  = new StringBuilder();
        // The COUNT_RG key is shown with the total, the INACTIVE key with the inactive count,
        // and the ACTIVE key with the active count.
        headers.append(String.format("%s:<br />", Messages.getText("MSG_REPORT_COUNT_RG_VERSION") ));
        values.append(String.format("%s<br />", rgs));

        headers.append(String.format("%s:<br />", Messages.getText("MSG_REPORT_COUNT_INACTIVE_RG_VERSION")));
        values.append(String.format("%s<br />", inactiveRgs));

        headers.append(String.format("%s:<br />", Messages.getText("MSG_REPORT_COUNT_ACTIVE_RG_VERSION")));
        values.append(String.format("%s<br />", activeRgs)); 

        variables.put("headers1", headers.toString());
        variables.put("values1", values.toString());
        // The second column pair is blank here. The per-group subsections fill it with package and
        // SQL totals.
        variables.put("headers2", "");
        variables.put("values2", "");
        variables.put("div_class", "subSection");
        variables.put("table_class", "subSecTable");
        variables.put("td_class1", "sub1DescrBold");
        variables.put("td_class2", "sub1Descr");
        
        StringBuilder result = new StringBuilder();
        result.append(loader.load("packageTableSubsection", variables));
        return result;
    }

    /**
     * Make the detailed tables for each runtime group
     * 
     *      
     * @param rgm
     * @param groups
     */
    private StringBuilder detailedTables(RuntimeGroupManager rgm, List<RuntimeGroup> groups) 
                            throws IOException, MetadataException, PDQDiffReportException {

        Hashtable<String, String> variables = new Hashtable<String, String>();
        StringBuilder result = new StringBuilder();

        // The same filter as the summary rows, so the sections built match the links in the
        // summary.
        String grpName =   options!= null ? options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID) : null;
        String grpVersion =   options!= null ? options.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_VERSION) : null;
        
        /* one section for each runtime group */
        for (RuntimeGroup rg: groups){

            String name=rg.getName();
            String version=rg.getVersion();
            
            if (grpName != null  || grpVersion !=  null ){
                if ((grpName != null && grpName.compareTo(name) != 0) || (grpVersion != null && grpVersion.compareTo(version) != 0))  
                    continue;
            }
            
            /* prepare */
            StringBuilder tableProps = new StringBuilder();
            // Three property tables in a fixed order: optimization, bind, then configure. Each
            // makes its own repository read.
            tableProps.append(detailedTableHmtl(rgm, rg, MemberType.PdqProps));
            tableProps.append(detailedTableHmtl(rgm, rg, MemberType.BindProps));
            tableProps.append(detailedTableHmtl(rgm, rg, MemberType.GenProps));
            
            HashSet<MemberType> propertyTypes = new HashSet<MemberType>();
            propertyTypes.add(MemberType.PDQXML);
            
            // The XML member is fetched on its own. The map has no entry for it when the group has
            // no pureQuery XML, so data is then null.
            Map<MemberType, SavedData> dataMap = rgm.getData(rg.getName(), rg.getVersion(), propertyTypes);
            SavedData data = dataMap.get(MemberType.PDQXML);
            
            StringBuilder tableContent = null;
            
            Collection<PDQBaseModel.StatementSetModel> stmtSetModels = null;
            
            if (data != null){
                
                // Each group gets a new parser. A parse failure throws PDQDiffReportException and
                // ends the whole report instead of skipping the group.
                PDQBaseModel model = new BasePDQXMLParser().process(data.getContentStream());
                stmtSetModels = model.getPackageModels();
                // Package and SQL tables are added only when there is at least one package.
                // stmtSetModels stays non-null even when empty, so the subsection then shows zero
                // counts, not the no-data message.
                if (!stmtSetModels.isEmpty()) {
                    tableProps.append(detailedPackagesTableHTML( stmtSetModels));
                    tableContent = detailedTablePackageSummaryHmtl(stmtSetModels);
                    tableProps.append(tableContent);
                }
            }

            /* form the table */
            variables.clear();
            // The title is the escaped name followed by the version label and the escaped version
            // in parentheses.
            variables.put("title", escapeHtml(rg.getName())+" ("+Messages.getText("MSG_REPORT_VERSION")+": "+escapeHtml(rg.getVersion())+")");
            // This must stay equal to the rgId built in rgsSummaryTblDataRowHtml, or the summary
            // link will not find this section.
            variables.put("id", escapeHtml(rg.getName()+rg.getVersion()));
            variables.put("name", "");
            variables.put("backtotop_title", Messages.getText("MSG_DIFFERENCE_REPORT_BACKTOTOP"));
            variables.put("backtotop_id", "BackToTop");
            variables.put("table", tableProps.toString());
            variables.put("sub_sec", detailedTableSubsectionHtml(rg, stmtSetModels).toString());
            variables.put("sub_desc", "");

            result.append(loader.load("tableLayout", variables));

        }
        return result;
    }

    /**
     * Summary of a single runtime group version
     * 
     *      
     * @param rg
     * @param stmtSetModels
     */
    private StringBuilder detailedTableSubsectionHtml(RuntimeGroup rg, Collection<StatementSetModel> stmtSetModels) throws IOException {

    	
        /* prepare */
        String version = rg.getVersion();
        // Status and contact are worked out as in the summary rows: a missing or empty contact
        // becomes NONE.
        String isActive = rg.isActive() ? ACTIVE : INACTIVE;
        
        ContactInfo contactInfo = rg.getContactInfo();
        String contact = (contactInfo == null) ? NONE : contactInfo.getText();
        if (contact.equals(""))
            contact = NONE;
             
        /* form the table */
        Hashtable<String, String> variables = new Hashtable<String, String>();

        StringBuilder headers = new StringBuilder();
        StringBuilder values  = new StringBuilder();
        StringBuilder headers2 = new StringBuilder();
        StringBuilder values2  = new StringBuilder();
        
        // The left column holds version, status and contact. The right column, built next, holds
        // the package and SQL totals.
        headers.append(String.format("%s:<br />", Messages.getText("MSG_REPORT_RUNTIME_GROUP_VERSION")));
        values.append(String.format("%s<br />", escapeHtml(version))); 
        headers.append(String.format("%s:<br />", Messages.getText("MSG_REPORT_VERSION_STATUS")));
        values.append(String.format("%s<br />", isActive)); 
        headers.append(String.format("%s:<br />", CONTACT));
        values.append(String.format("%s<br />", escapeHtml(contact))); 

        headers2.append(String.format("%s:<br />", Messages.getText("MSG_REPORT_TOTAL_PACKAGES")));
        // A null collection means the group had no pureQuery XML, so a message replaces the count.
        if (stmtSetModels!=null){
            values2.append(String.format("%s<br />", stmtSetModels.size())); 
        }else{
            values2.append(String.format("%s<br />", Messages.getText("MSG_REPORT_NO_PUREQUERY_XML_DATA_AVAILABLE"))); 
        }

        headers2.append(String.format("%s:<br />", Messages.getText("MSG_REPORT_TOTAL_SQL")));
        if (stmtSetModels!=null){
            // The SQL total adds up the statement counts of all packages. Example: packages with 3
            // and 4 statements give 7.
            Integer totalSQLCount=0;
            for (StatementSetModel stmtSetModel : stmtSetModels){
                totalSQLCount=totalSQLCount+stmtSetModel.getStatements().size();
            }
            values2.append(String.format("%s<br />", totalSQLCount.toString() )); 
        }else{
            values2.append(String.format("%s<br />", Messages.getText("MSG_REPORT_NO_PUREQUERY_XML_DATA_AVAILABLE"))); 
        }

        variables.put("headers1", headers.toString());
        variables.put("values1", values.toString());
        variables.put("headers2", headers2.toString());
        variables.put("values2", values2.toString());
        variables.put("div_class", "subSection");
        variables.put("table_class", "subSecTable");
        variables.put("td_class1", "sub1DescrBold");
        variables.put("td_class2", "sub1Descr");

        StringBuilder result = new StringBuilder();
        result.append(loader.load("packageTableSubsection", variables));
        return result;
    }

    /**
     * Table of the properties of the given type
     * 
     *      
     */
    private StringBuilder detailedTableHmtl(RuntimeGroupManager rgm, RuntimeGroup rg, MemberType propertyType) 
                            throws MetadataException, IOException {
        Hashtable<String, String> variables = new Hashtable<String, String>();
        
        HashSet<MemberType> propertyTypes = new HashSet<MemberType>();
        propertyTypes.add(propertyType);
        
        // One repository read per property type. The map has no entry for the type when the group
        // lacks that member.
        Map<MemberType, SavedData> dataMap = rgm.getData(rg.getName(), rg.getVersion(), propertyTypes);
        SavedData data = dataMap.get(propertyType);
        
        List<String[]> props;
        if (data != null) {
            BufferedReader fileReader = new BufferedReader(new InputStreamReader(data.getContentStream()));
            // The stored file is parsed like an options file for the MANAGE_REPOSITORY tool,
            // labeled with the member type name. Each entry is used below as a name and value
            // pair.
            props = OptionsProcessor.parseOptionsFile(Tool.MANAGE_REPOSITORY, fileReader, propertyType.toString());
        }
        else {
            // An empty list, not null, so the loop below still writes its single NONE row.
            props = new ArrayList<String[]>();
        }
        
        Iterator<String[]> propsIterator = props.iterator();
        
        StringBuilder tableRowsHTML = new StringBuilder();

        /* Form property file header */
        StringBuilder tblHeaderRow = new StringBuilder();
        String property = null;
        // Only the three property types get a header label. Any other type leaves property null,
        // and the Hashtable.put of it below would throw NullPointerException.
        switch (propertyType){
        case PdqProps:
            property = OPTIMIZATION_PRPTY;
            break;
        case BindProps:
            property = BIND_PRPTY;
            break;
        case GenProps:
            property = CONFIGURE_PRPTY;
            break;
        default:
            break;
        }

        // Two header cells, 40 and 60 wide, for the property name and its value.
        variables.put("width", "40");
        variables.put("column_data", property);
        tblHeaderRow.append(loader.load("tableHeaderCell", variables));

        variables.put("width", "60");
        variables.put("column_data", Messages.getText("MSG_REPORT_VALUE"));
        tblHeaderRow.append(loader.load("tableHeaderCell", variables));

        variables.clear();
        variables.put("table_row", tblHeaderRow.toString());
        tableRowsHTML.append(loader.load("tableRow", variables));


        /* prepare table; a single "none" row is written when there are no properties */
        StringBuilder tblDataRows = new StringBuilder();
        // A do-while so at least one row is written. With no properties that row is NONE and NONE,
        // and hasNext ends the loop at once; otherwise each pair gives one row. Example: two pairs
        // give two rows.
        do{
            //Get the property name and value
            String name=null;
            String value=null;

            if (props.isEmpty()) {
                name = NONE;
                value = NONE;
            }
            else {
                // Each entry must hold at least two elements: index 0 is the name and index 1 the
                // value.
                String[] nameValuePair = propsIterator.next();
                name = nameValuePair[0];
                value = nameValuePair[1];
            }
            
            //Build up the single row
            StringBuilder aTblDataRow = new StringBuilder();
            variables.clear();

            variables.put("column_data", escapeHtml(name));
            aTblDataRow.append(loader.load("tableDataCell", variables));

            variables.put("column_data", escapeHtml(value));
            aTblDataRow.append(loader.load("tableDataCell", variables));

            //Create the row
            variables.clear();
            variables.put("table_row", aTblDataRow.toString());
            tblDataRows.append(loader.load("tableRow", variables));
        } while (propsIterator.hasNext());
        
        /* finish and return */ 
        StringBuilder result = Constants.getTableHtml(loader, tblHeaderRow, tblDataRows);
        return result;
    }
    

    /**
     * Makes the table listing every package with its SQL count.
     * 
     *      
     * @param stmtSetModels
     */

    private StringBuilder detailedPackagesTableHTML(Collection<StatementSetModel> stmtSetModels) throws IOException {

        // Four columns, 15, 40, 10 and 35 wide, adding up to 100: collection, package, version and
        // SQL count.
        StringBuilder tblHeaderRow = new StringBuilder();

        //First header row:
        Hashtable<String, String> variables = new Hashtable<String, String>();

        variables.put("width", "15");
        variables.put("column_data", Messages.getText("MSG_DIFFERENCE_REPORT_COLLECTION"));
        tblHeaderRow.append(loader.load("tableHeaderCell", variables));

        variables.put("width", "40");
        variables.put("column_data", Messages.getText("MSG_DIFFERENCE_REPORT_PACKAGE"));
        tblHeaderRow.append(loader.load("tableHeaderCell", variables));

        variables.put("width", "10");
        variables.put("column_data", Messages.getText("MSG_DIFFERENCE_REPORT_VERSION"));
        tblHeaderRow.append(loader.load("tableHeaderCell", variables));

        variables.put("width", "35");
        variables.put("column_data", Messages.getText("MSG_REPORT_SQL_COUNT"));
        tblHeaderRow.append(loader.load("tableHeaderCell", variables));


        variables.clear();
        variables.put("table_row", tblHeaderRow.toString());
        // The header cells are wrapped into one row, and that row replaces the builder passed to
        // getTableHtml.
        tblHeaderRow = new StringBuilder().append(loader.load("tableRow", variables));

        //Fill up table
        StringBuilder aTbleDataRow;
        StringBuilder tblDataRows = new StringBuilder();

        for ( StatementSetModel stmtSetModel: stmtSetModels){
            PackageModel pkgModel = stmtSetModel.getPackageModel();

            String pkgName = escapeHtml(pkgModel.getPkgNameRoot());
            String pkgVersion = escapeHtml(pkgModel.getDbPkgVersion());
            String pkgCollection = escapeHtml(pkgModel.getCollectionId());
            // The link target joins the escaped collection, name and version with no separator.
            String pkgId= pkgCollection+pkgName+pkgVersion;
            
            String pkgNameLink = Constants.getRefLinkHtml(pkgId, pkgName);
            // The SQL count is the number of statements in this package's model.
            Integer sqlCount = stmtSetModel.getStatements().size();

            aTbleDataRow = new StringBuilder();
            variables.clear();

            variables.put("column_data", pkgCollection);
            aTbleDataRow.append(loader.load("tableDataCell", variables));

            variables.put("column_data", pkgNameLink);
            aTbleDataRow.append(loader.load("tableDataCell", variables));

            variables.put("width", "10");
            variables.put("column_data", pkgVersion);
            aTbleDataRow.append(loader.load("tableDataCell", variables));

            variables.put("column_data", sqlCount.toString());
            aTbleDataRow.append(loader.load("tableNumericDataCell", variables));

            //Create the row
            variables.clear();
            variables.put("table_row", aTbleDataRow.toString());
            tblDataRows.append(loader.load("tableRow", variables));
        }
        // getTableHtml combines the header row and data rows into one table.
        StringBuilder result = Constants.getTableHtml(loader,tblHeaderRow,tblDataRows);

        return result;
    }
    

    /**
     * Make tables for deeper details in SQL for each package.
     * 
     * These will be the details for every sql statement in every package model
     * 
     *      
     * @param stmtSetModels
     */
    private StringBuilder detailedTablePackageSummaryHmtl(Collection<StatementSetModel> stmtSetModels) throws MetadataException, IOException {

        /* we will loop in order to make multiple tables */
        Hashtable<String, String> variables = new Hashtable<String, String>();
        // One table per package is appended here, in the iteration order of stmtSetModels.
        StringBuilder  tablesHtml=new StringBuilder();


        // Any exception while building is printed and swallowed. Tables for earlier packages are
        // still returned; a package that fails partway adds nothing, because its table is appended
        // only at the end.
        try{ /* Loop over packages */
            for (StatementSetModel stmtSetModel : stmtSetModels){

                PackageModel pkgModel = stmtSetModel.getPackageModel();
                String pkgId = escapeHtml(pkgModel.getPkgNameRoot());
                String pkgVersion = escapeHtml(pkgModel.getDbPkgVersion());
                String pkgCollection = escapeHtml(pkgModel.getCollectionId());

                //Create column header
                StringBuilder tblHeaderRow = new StringBuilder();
                //Check if short report
                PossibleArgs.PredefinedOptionValues reportLength =  options!= null ? 
                                  options.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.REPORT_LENGTH) : null;

                StringBuilder tblDataRows = new StringBuilder();
                // The report length is checked inside the loop, so a SHORT report skips every
                // package and returns an empty string.
                if (reportLength!= null && reportLength.compareTo(PossibleArgs.PredefinedOptionValues.SHORT)==0){ //short report, don't include sql's
                    continue;
                }
                // The section column is 10 wide and the SQL column 90.
                variables.put("width", "10");
                variables.put("column_data", Messages.getText("MSG_DIFFERENCE_REPORT_SQL_SECTION_NUMBER"));
                tblHeaderRow.append(loader.load("tableHeaderCell", variables));

                variables.put("width", "90");
                // An empty version is shown as two literal double quotes. Because the anchor name
                // below uses the same value, collection C, package P and an empty version give the
                // anchor name CP"".
                if (pkgVersion.equalsIgnoreCase("")){
                    pkgVersion="\"\"";
                }
                // The header cell carries an anchor named from collection, package and version.
                // Its text is the SQL table message filled with package, version and collection,
                // in that order.
                variables.put("column_data", Constants.getRefNameHtml(pkgCollection+pkgId+pkgVersion,
                            Messages.getText("MSG_REPORT_SQL_TABLE_HEADER", pkgId, pkgVersion, pkgCollection)));
                tblHeaderRow.append(loader.load("tableHeaderCell", variables));

                variables.clear();
                variables.put("table_row", tblHeaderRow.toString());
                tblHeaderRow = new StringBuilder().append(loader.load("tableRow", variables));

                /* Loop over each statement in the current pakcageModel */
                StringBuilder aTblDataRow;
                // Each statement of the package becomes one row: its section number, then its SQL.
                Collection<StatementModel> stms = stmtSetModel.getStatements();
                for (StatementModel stmt: stms){ /* form sql table,this requires another table and the twisty row to be added */
                    aTblDataRow = new StringBuilder();

                    // SQL, processed SQL and section are escaped before going into cells.
                    String sql=escapeHtml(stmt.getSql());
                    String processedSql=escapeHtml(stmt.getProcessedSql());
                    String section=escapeHtml(stmt.getSectionNumber());

                    variables.clear();

                    //Add section column
                    variables.put("column_data", section);
                    aTblDataRow.append(loader.load("tableNumericDataCell", variables));

                    //If there is a processed Sql, show it in a twisty under the SQL
                    if (processedSql !=null && !processedSql.equals("")){
                        // The twisty template takes the SQL as the visible parent and the
                        // processed SQL as the child shown under it; its id is left blank.
                        variables.put("id", "");
                        variables.put("parent_node", sql);
                        variables.put("child_node", processedSql);
                        aTblDataRow.append(loader.load("twistyTableColumn",variables));

                    }else{
                        // With no processed SQL, or an empty one, the SQL goes in a plain cell.
                        variables.put("column_data", sql);
                        aTblDataRow.append(loader.load("tableDataCell", variables));
                    }

                    variables.clear();
                    variables.put("table_row", aTblDataRow.toString());
                    tblDataRows.append(loader.load("tableRow", variables));

                } /* end loop over statements */
                // The table is appended only after every statement row has been built.
                tablesHtml.append(Constants.getTableHtml(loader,tblHeaderRow,tblDataRows));
            }

        }
        catch (Exception e){
            // The stack trace goes to standard error and the method goes on to return what it has
            // built so far.
            e.printStackTrace();
        }

        return tablesHtml;
    }
    
    /** This XML parser builds the PDQ Model from pureQuery XML metadata.
     */
    public class BasePDQXMLParser extends AbstractMetadataListener {

        /**
         * Model to be used for processing incoming PD Query metadata.
         */
        private PDQBaseModel model = null;

        /**
         * Callback run while mp.parse uses this listener. Each call adds one statement to model,
         * so process(InputStream) must have created model first. The arguments are passed in a
         * different order than received, starting with collectionId, pkgNameRoot and dbPkgVersion;
         * this mapping must be kept if either signature changes.
         */
        @Override
        protected void process(String sql,
                String processedSql,
                String pkgNameRoot,
                String collectionId,
                String conToken,
                String dbPkgVersion,
                String pkgIsBindable,
                String lastUsedTimestamp,
                String configureStatus,
                String executionCount,
                String sectionNumber) {

            model.includeStatement(collectionId,
                    pkgNameRoot,
                    dbPkgVersion,
                    conToken,
                    sql,
                    processedSql,
                    lastUsedTimestamp,
                    pkgIsBindable,
                    configureStatus, executionCount,
                    sectionNumber);

        }

        /**
         * Parses the metadata from the given stream into a new model.
         * 
         * @param is
         *     The stream holding the metadata
         *     
         * @return PDQBaseModel
         *         The model built from the metadata.
         * @throws PDQDiffReportException 
         */
        public PDQBaseModel process(InputStream is) throws PDQDiffReportException {

            // Any failure while creating the parser or parsing is turned into
            // PDQDiffReportException.
            try {
                MetadataParser mp = new MetadataParser();

                // A new model for each parse, so reusing this parser does not mix statements from
                // earlier streams. The field is the state shared with the callback above.
                model = new PDQBaseModel();
                // Parsing pushes each statement record into the process callback, which fills
                // model.
                mp.parse(is, this, true /*should synchronize*/);
            } catch (Exception e) {
                // The message is filled with an empty string for its argument, and the original
                // exception is kept as the cause.
                String msg = Messages.getText("ERR_PROFILER_CAPTURE_FILE_NOT_PARSEABLE", "");
                throw new PDQDiffReportException(msg, e);
            }
            // Returns the model the callbacks filled. It can hold no packages when the stream had
            // no statements.
            return model;
        }
    }
    
    
    /**
     * Generate the report into a file
     * 
     * @param conn           is connection to the repository.
     * @param schema         name of the schema inside the repository
     * @param outputFilePath is where the report is generated.
     */
    public void generateReport(Connection conn, String schema, String outputFilePath) throws MetadataException{
        // Declared outside try so the finally block can close it.
        Writer writer = null;
        try { 
            // UTF-8 is set explicitly, not the platform default. FileOutputStream creates the file
            // or truncates an existing one.
            writer =  new OutputStreamWriter(new FileOutputStream(outputFilePath), "UTF-8");
            // The delegate closes the writer itself after writing. The close in finally then has
            // no effect on success and releases the file when building fails.
            generateReport(conn, schema, writer);
        } catch (Exception e) {
            throw new MetadataException(e);
        } finally {
            if (writer !=null)
                try {
                    writer.close();
                } catch (IOException e) {
                    // An exception thrown here replaces any exception already thrown from the try
                    // block.
                    throw new MetadataException(e);
                }
        }
    }

}
