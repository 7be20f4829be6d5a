package com.ibm.pdq.runtime.internal.repository.pdqcompare;

import com.ibm.pdq.runtime.internal.repository.metadata.parser.MetadataListener;
import com.ibm.pdq.runtime.internal.repository.metadata.parser.MetadataParser;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.models.DifferenceModel;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.models.PDQBaseModel;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * This class provides methods that can compute the difference between two pdq captures. The PDQ
 * capture files have to be valid capture xml files.
 */
public class PDQComparator
{
  public static final String HTMLEXT = ".html";

  /**
   * Does nothing.
   * @param baseCaptureFileName The full path to the base PDQ capture xml file.
   * @param updtdCaptureFileName The full path to the updated PDQ capture xml file.
   * @param htmlOutFileName The full path to where the HTML report is to be written.
   * @param reportID String that identifies the generated report. Can be empty string.
   * @throws Exception
   * @deprecated replaced by
   *             {@link #comparePDQs(String, String, String, Connection, String, String)}
   */
  @Deprecated
  public static void comparePDQs(String baseCaptureFileName,
      String updtdCaptureFileName, String htmlOutFileName, String reportID)
      throws Exception
  {
    // NOP
  }

  /**
   * Compares two PDQ capture files (xml). Emits an HTML report which shows the difference between
   * the two PDQ captures. The two PDQ capture xmls are referred to as the base capture and updated
   * capture in the report.
   * @param baseCaptureFileName The full path to the base PDQ capture xml file.
   * @param updtdCaptureFileName The full path to the updated PDQ capture xml file.
   * @param htmlOutFileName The full path to where the HTML report is to be written.
   * @param conn The repository database connection. Can be null.
   * @param runtimeGroupName The name of the application/runtimeGroup profiled. Can be null.
   * @param runtimeGroupVersion The version of the application/runtimeGroup profiled. Can be null.
   * @throws Exception
   */
  public static void comparePDQs(String baseCaptureFileName,
      String updtdCaptureFileName, String htmlOutFileName, Connection conn,
      String runtimeGroupName, String runtimeGroupVersion) throws Exception
  {
    // The extension is added only when missing, so "out" becomes "out.html" and "out.html" is left
    // as it is. The name is trimmed either way.
    if (htmlOutFileName.trim().endsWith(HTMLEXT) == false)
      htmlOutFileName = htmlOutFileName.trim().concat(HTMLEXT);

    // The report is written as UTF-8 whatever the platform default. The file is opened, and
    // truncated if present, before the capture files are checked, so a failed check can leave an
    // empty report behind.
    Writer writer = new OutputStreamWriter(new FileOutputStream(
        htmlOutFileName), "UTF8");
    
    String date = null;
    try
    {
      date = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(Calendar.getInstance().getTime());  
    }
    catch(Exception ex) 
    {
      date = Calendar.getInstance().getTime().toString();
    }
    
    String connUrl = null, connUser = null;
    // With no connection, the user and URL labels map to null values.
    if (conn != null)
    {
      connUrl = conn.getMetaData().getURL();
      connUser = conn.getMetaData().getUserName();
    }

    HashMap<String, String> labelsMap = new HashMap<String, String>();
    labelsMap.put(Messages.getText("MSG_REPORT_CREATED_ON"), date);
    labelsMap.put(Messages.getText("MSG_REPORT_CREATED_BY"), connUser);
    labelsMap.put(Messages
        .getText("MSG_DIFFERENCE_REPORT_REPOSITORY_CONNECTION_NAME"), connUrl);
    labelsMap.put(Messages.getText("MSG_DIFFERENCE_REPORT_RUNTIMEGROUP"),
        runtimeGroupName);
    labelsMap.put(Messages
        .getText("MSG_DIFFERENCE_REPORT_RUNTIMEGROUP_VERSION"),
        runtimeGroupVersion);
    labelsMap.put(Messages.getText("MSG_REPORT_OLD_CAPTURE_FILE"),
        baseCaptureFileName);
    labelsMap.put(Messages.getText("MSG_REPORT_NEW_CAPTURE_FILE"),
        updtdCaptureFileName);

    // The label keys are passed in the order the report rows should appear, since a HashMap keeps
    // no order of its own.
    comparePDQs(baseCaptureFileName, updtdCaptureFileName, writer, labelsMap,
        Messages.getText("MSG_REPORT_CREATED_ON"),
        Messages.getText("MSG_REPORT_CREATED_BY"),
        Messages
            .getText("MSG_DIFFERENCE_REPORT_REPOSITORY_CONNECTION_NAME"),
        Messages.getText("MSG_DIFFERENCE_REPORT_RUNTIMEGROUP"), Messages
            .getText("MSG_DIFFERENCE_REPORT_RUNTIMEGROUP_VERSION"), Messages
            .getText("MSG_REPORT_OLD_CAPTURE_FILE"), Messages
            .getText("MSG_REPORT_NEW_CAPTURE_FILE"));

    // The writer is closed only on success; an exception from the comparison leaves the stream
    // open.
    writer.close();
  }

  /**
   * Compares two PDQ capture files (xml). Writes out an HTML report (to the Writer provided as
   * argument) which shows the difference between the two PDQ captures. The two PDQ capture xmls are
   * referred to as the base capture and updated capture in the report.
   * @param conn The repository database connection.
   * @param baseCaptureFileName The full path to the base PDQ capture xml file.
   * @param updtdCaptureFileName The full path to the updated PDQ capture xml file.
   * @param writer The writer to which the HTML report output is to be written.
   * @throws Exception
   */
  public static void comparePDQs(Connection conn, String baseCaptureFileName,
      String updtdCaptureFileName, Writer writer) throws Exception
  {
    HashMap<String, String> labelsMap = new HashMap<String, String>();

    String date = null;
    try
    {
      date = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(Calendar.getInstance().getTime());  
    }
    catch(Exception ex) 
    {
      date = Calendar.getInstance().getTime().toString();
    }
    
    // conn may be null here too, even though the parameter note does not say so.
    String connUrl = null, connUser = null;
    if (conn != null)
    {
      connUrl = conn.getMetaData().getURL();
      connUser = conn.getMetaData().getUserName();
    }

    labelsMap.put(Messages.getText("MSG_REPORT_CREATED_ON"), date);
    labelsMap.put(Messages.getText("MSG_REPORT_CREATED_BY"), connUser);
    labelsMap.put(Messages
        .getText("MSG_DIFFERENCE_REPORT_REPOSITORY_CONNECTION_NAME"), connUrl);
    labelsMap.put(Messages.getText("MSG_REPORT_OLD_CAPTURE_FILE"),
        baseCaptureFileName);
    labelsMap.put(Messages.getText("MSG_REPORT_NEW_CAPTURE_FILE"),
        updtdCaptureFileName);

    comparePDQs(baseCaptureFileName, updtdCaptureFileName, writer, labelsMap,
        Messages.getText("MSG_REPORT_CREATED_ON"),
        Messages.getText("MSG_REPORT_CREATED_BY"),
        Messages
            .getText("MSG_DIFFERENCE_REPORT_REPOSITORY_CONNECTION_NAME"),
        Messages.getText("MSG_REPORT_OLD_CAPTURE_FILE"), Messages
            .getText("MSG_REPORT_NEW_CAPTURE_FILE"));
  }

  /**
   * Shared path for both public overloads. Callers must pass in reportLabels the label keys
   * already put into labelsMap.
   */
  private static void comparePDQs(String baseCaptureFileName,
      String updtdCaptureFileName, Writer writer,
      HashMap<String, String> labelsMap, String... reportLabels)
      throws Exception
  {
    // Both files are checked before parsing, so a missing file gives a not-found error rather than
    // a parse error.
    validateFiles(baseCaptureFileName, updtdCaptureFileName);

    String reportTitle = Messages.getText("MSG_DIFFERENCE_REPORT_TITLE2");
    // The base capture must be parsed first, because the difference model classifies updated
    // entries against it.
    PDQBaseModel basePdqModel = parseBasePdq(new File(baseCaptureFileName
        .trim()));
    DifferenceModel diffModel = parseUpdatedPdq(new File(updtdCaptureFileName
        .trim()), basePdqModel);
    diffModel.printToHTML(writer, reportTitle, labelsMap, reportLabels);
  }

  private static DifferenceModel parseUpdatedPdq(File updatedPdqXml,
      PDQBaseModel basePdqModel) throws Exception
  {
    final DifferenceModel diffModel = new DifferenceModel(basePdqModel);
    // The stream is not closed in this method.
    FileInputStream is = new FileInputStream(updatedPdqXml);
    MetadataParser mp = new MetadataParser();
    MetadataListener listnr = new AbstractMetadataListener()
    {
      @Override
      protected void process(String sql, String processedSql,
          String pkgNameRoot, String collectionId, String conToken,
          String dbPkgVersion, String pkgIsBindable, String lastUsedTimestamp,
          String configureStatus, String executionCount, String sectionNumber)
      {
        // Unlike the base parse, processedSql is not passed on; only the base model records it.
        diffModel.classifyPackage(collectionId, pkgNameRoot, dbPkgVersion,
              conToken, sql, lastUsedTimestamp, pkgIsBindable,
              configureStatus, executionCount, sectionNumber);
      }
    };

    try
    {
      mp.parse(is, listnr, true);
    }
    catch (Exception e)
    {
      String msg = Messages.getText(
          "ERR_PROFILER_CAPTURE_FILE_NOT_PARSEABLE", updatedPdqXml
              .getAbsolutePath());
      throw new PDQDiffReportException(msg, e);
    }

    // This runs only after the whole updated capture is classified. Entities in the base that were
    // never matched count as deleted.
    diffModel.computeDeletedEntities();

    return diffModel;
  }

  private static PDQBaseModel parseBasePdq(File pdqXml) throws Exception
  {
    // The stream is not closed in this method.
    FileInputStream is = new FileInputStream(pdqXml);
    MetadataParser mp = new MetadataParser();
    final PDQBaseModel model = new PDQBaseModel();
    MetadataListener listnr = new AbstractMetadataListener()
    {
      @Override
      protected void process(String sql, String processedSql,
          String pkgNameRoot, String collectionId, String conToken,
          String dbPkgVersion, String pkgIsBindable, String lastUsedTimestamp,
          String configureStatus, String executionCount, String sectionNumber)
      {
        model.includeStatement(collectionId, pkgNameRoot, dbPkgVersion,
            conToken, sql, processedSql, lastUsedTimestamp, pkgIsBindable,
            configureStatus, executionCount, sectionNumber);
      }
    };

    try
    {
      mp.parse(is, listnr, true);
    }
    catch (Exception e)
    {
      String msg = Messages.getText(
          "ERR_PROFILER_CAPTURE_FILE_NOT_PARSEABLE", pdqXml.getAbsolutePath());
      throw new PDQDiffReportException(msg, e);
    }

    return model;
  }

  /**
   * Only existence is checked; a directory or unreadable path passes here and fails later when
   * opened or parsed.
   */
  private static void validateFiles(String... fileNames) throws Exception
  {
    for (String fileName : fileNames)
    {
      File file = new File(fileName);
      if (file.exists() == false)
      {
        String msg = Messages.getText(
            "ERR_PROFILER_CAPTURE_FILE_NOT_FOUND", fileName);
        throw new PDQDiffReportException(msg, new FileNotFoundException(
            fileName));
      }
    }
  }

}
