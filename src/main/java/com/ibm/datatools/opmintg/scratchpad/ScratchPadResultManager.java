/*
 * Keeps scratch pad results as an in-memory list that mirrors one serialized file per result in a
 * directory under the plugin's state location, and exports any given list of results as indented
 * UTF-8 XML. The single shared instance loads the list from disk the first time getAllResults
 * runs. Add, update and delete each take the instance lock and work through that list. Add writes
 * a new file before it appends to the list, update overwrites an existing file before it replaces
 * the list entry, and delete removes the entry and then its file. Export builds a DOM tree with
 * one result element per entry, using a document builder and a transformer that are created once
 * and reused.
 */
package com.ibm.datatools.opmintg.scratchpad;

import com.ibm.datatools.opmintg.OPMIntgPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ScratchPadResultManager {

	/**
	 * Stays null until getAllResults first runs, then holds the results read from disk plus those
	 * added since; the public methods that change it are synchronized on this instance.
	 */
	private List<ScratchPadResult> results;

	/**
	 * Created lazily by getInstance; the protected constructor leaves every field unset, so the
	 * directory and the list are resolved on first use.
	 */
	private static ScratchPadResultManager manager;

	/**
	 * Cached by getResultsDirectory, so the state location is resolved and the directory created
	 * at most once.
	 */
	private File resultsDirectory;

	private static final String RESULTS_DIRECTORY = "scratchPadResults"; //$NON-NLS-1$

	// cached and reused; callers synchronize on the builder and transformer
	private DocumentBuilder documentBuilder = null;
	private DocumentBuilderFactory documentBuilderFactory = null;
	private TransformerFactory   transFactory = null;
	private Transformer transformer = null;
	
	private static final String	ROOTNAME			  = "scratchPadResults" ;	///$NON-NLS-1$
	private static final String RESULT_ELEM           = "result";				///$NON-NLS-1$}	
	private static final String RUNID_ATTR            = "runId";				///$NON-NLS-1$}
	private static final String ANNOTATION_ATTR       = "annotation";			///$NON-NLS-1$}
	private static final String CONPROFILE_ATTR       = "connectionProfile";	///$NON-NLS-1$}
	private static final String OPMPROFILE_ATTR       = "opmProfile";			///$NON-NLS-1$}
	private static final String MONITORED_DATABASE_ATTR = "monitoredDatabase";	///$NON-NLS-1$}
	private static final String SQL_ELEM              = "sql";					///$NON-NLS-1$}
	private static final String STMT_PARAMETERS_ELEM  = "stmtParamters";		///$NON-NLS-1$}
	private static final String PARAMETER_ELEM        = "parameter";			///$NON-NLS-1$}
	
	private static final String METRICS_ELEM          = "metrics";				///$NON-NLS-1$}
	private static final String DATASVR_TIME_ATTR     = "dataServerTime" ;		///$NON-NLS-1$}
	private static final String NETWORK_TIME_ATTR     = "networkTime" ;			///$NON-NLS-1$}
	private static final String ROWS_READ_ATTR        = "rowsRead" ;			///$NON-NLS-1$}
	private static final String ROWS_RETURNED_ATTR    = "rowReturned" ;			///$NON-NLS-1$}
	private static final String ROWS_RETURNED_RATIO_ATTR  = "rowsReturnedRatio";///$NON-NLS-1$}
	private static final String CPU_TIME_ATTR         = "cpuTime" ;				///$NON-NLS-1$}
	private static final String SORTS_ATTR            = "sorts" ;				///$NON-NLS-1$}
	
	private static final String TABLESCANS_ATTR        = "tableScans" ;		///$NON-NLS-1$}
	private static final String INDEXSCANS_ATTR        = "indexScans" ;		///$NON-NLS-1$}
	private static final String PHYSICAL_IOS           = "physicalIOs";		///$NON-NLS-1$}
	private static final String LOGICAL_IOS            = "logicalIOs" ;		///$NON-NLS-1$}
	private static final String OPMSERVER_ATTR	       = "opmServerHostName";	///$NON-NLS-1$}

	/**
	 * Chooses whether export writes the OPM server host name attribute or the OPM profile name
	 * attribute for each result.
	 */
	private static boolean enableEnhancement = false;

	protected ScratchPadResultManager() {

	}

	/**
	 * The second null test inside the lock stops two threads that both saw null from each creating
	 * an instance.
	 */
	public static ScratchPadResultManager getInstance() {
		if (manager == null) {
			synchronized (ScratchPadResultManager.class) {
				if (manager == null) {
					manager = new ScratchPadResultManager();
				}
			}
		}
		return manager;
	}
	
	/**
	 * The list is loaded before the file is saved; if it were loaded afterwards, loadAllResults
	 * would read the new file and the add below would then store the result twice. Returns false,
	 * with the list unchanged, when the file already exists or cannot be written.
	 */
	public synchronized boolean addResult(ScratchPadResult result) {
		List<ScratchPadResult> resultList = getAllResults();
		if (saveNewResult(result)) {
			resultList.add(result);
			return true;
		}
		return false;
	}
	
	/**
	 * Membership is decided by ScratchPadResult.equals; returns true whenever the list held the
	 * result, whether or not a file was found to delete.
	 */
	public synchronized boolean deleteResult(ScratchPadResult result) {
		if (getAllResults().contains(result)) {
			results.remove(result);
			File resultsDir = getResultsDirectory();
			File file = new File(new Path(resultsDir.getAbsolutePath()).append(
					result.getFileName()).toOSString());
			if (file.exists())
				file.delete();
			return true;
		}
		return false;
	}

	/**
	 * The file name comes from result.getFileName inside the results directory; an existing file
	 * is never overwritten, so a duplicate name gives false.
	 */
	protected boolean saveNewResult(ScratchPadResult result) {
		File resultsDir = getResultsDirectory();
		File file = new File(new Path(resultsDir.getAbsolutePath()).append(
				result.getFileName()).toOSString());
		if (! file.exists()) {
			return saveResult(file, result);
		}
		return false;
	}

	/**
	 * Acts only when the result is in the list and its file exists; the list slot is replaced only
	 * after the write succeeds, so a failed write leaves the list unchanged.
	 */
	public synchronized boolean updateResult(ScratchPadResult result) {
		int index = getAllResults().indexOf(result);
		if (index != -1) {
			File resultsDir = getResultsDirectory();
			File file = new File(new Path(resultsDir.getAbsolutePath()).append(
					result.getFileName()).toOSString());
			if (file.exists()) {
				if (saveResult(file, result)) {
					getAllResults().set(index, result);
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Writes the whole object with Java serialization. Any failure is logged and gives false,
	 * while a failure on close after a good write is ignored and still gives true.
	 */
	protected boolean saveResult(File file, ScratchPadResult result) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(result);
			oos.flush();
		} catch (Exception e) {
			OPMIntgPlugin.writeLog(e);
			return false;
		} finally {
			if (oos != null)
				try {
					oos.close();
				} catch (IOException e) {

				}
		}
		return true;
	}

	/**
	 * Returns copies, so callers can edit them without changing the cached list. The catch sits
	 * outside the loop, so one failed clone stops the copy: if the third of five fails, only the
	 * first two are returned.
	 */
	public synchronized List<ScratchPadResult> getCloneAllResults() {
		ArrayList<ScratchPadResult> cloneResults = new ArrayList<ScratchPadResult>();
		try {
			for (ScratchPadResult result : getAllResults()) {
				cloneResults.add(result.clone());
			}
		} catch (CloneNotSupportedException e) {
			OPMIntgPlugin.writeLog(e);	
		}
		return cloneResults;
	}

	public synchronized List<ScratchPadResult> getAllResults() {
		if (results == null)
			results = loadAllResults();
		return results;
	}

	/**
	 * Returns an empty list when the directory is missing or is not a directory; files that cannot
	 * be read as a result are skipped.
	 */
	protected List<ScratchPadResult> loadAllResults() {
		List<ScratchPadResult> resultList = new ArrayList<ScratchPadResult>();
		File file = getResultsDirectory();
		if (file.exists() && file.isDirectory()) {
			for (File resultFile : file.listFiles()) {
				ScratchPadResult result = loadResult(resultFile);
				if (result != null) {
					resultList.add(result);
				}
			}
		}
		return resultList;
	}

	/**
	 * Returns null for anything that is not a regular file, for any read or deserialization error
	 * (which is logged), and for a stored object of another type.
	 */
	protected ScratchPadResult loadResult(File file) {
		ObjectInputStream ois = null;
		try {
			if (file.exists() && file.isFile()) {
				ois = new ObjectInputStream(new FileInputStream(file));
				Object obj = ois.readObject();
				if (obj instanceof ScratchPadResult)
					return (ScratchPadResult) obj;
			}
		} catch (Exception e) {
			OPMIntgPlugin.writeLog(e);
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {

				}
		}
		return null;
	}

	/**
	 * The directory is created only when it does not already exist.
	 */
	protected File getResultsDirectory() {
		if (resultsDirectory == null) {
			File file = new File(OPMIntgPlugin.getInstance().getStateLocation()
					.append(RESULTS_DIRECTORY).toOSString());
			if (!file.exists())
				file.mkdir();
			resultsDirectory = file;
		}
		return resultsDirectory;
	}
	
	/**
	 * Export the scratch pad result list to the specified file.
	 * @param results - the list of results
	 * @param exportFileName - the file name
	 * @throws CoreException
	 */
	public void exportScratchPadResults(List<ScratchPadResult> results , String exportFileName) throws CoreException {
		
		File exportFile = new File(exportFileName);
		Writer writer = null;
		try {	
			DocumentBuilder builder = getDocumentBuilder();
			Document document;
			synchronized (builder) {			
				document = builder.newDocument();
			}
						
			// Truncates any existing file's content.
			if (!exportFile.exists())
				exportFile.createNewFile();

			OutputStream outs = new FileOutputStream(exportFile);

			Element rootElement = document.createElement(ROOTNAME);
			document.appendChild(rootElement);
			
			try {
				// The transformer writes through this UTF-8 writer, and the buffered writer wraps
				// it, so closing the buffered writer also closes this writer and the file stream.
				OutputStreamWriter outw = new OutputStreamWriter(outs, "UTF-8");	//$NON-NLS-1$
				writer = new BufferedWriter(outw);
				writeScratchPadResultsToXML(results , document , rootElement);
				
				// convert to streams and write to file
				Source source = new DOMSource(document); 
				Result result = new StreamResult(outw);
				
				// the transformer is cached, so access to it is synchronized
				Transformer transformer = getTransformer();
				synchronized (transformer) {
					transformer.transform(source, result);
					// Closing inside the lock and then clearing writer keeps the finally block
					// from closing it a second time; on a close error it is cleared as well before
					// the error is rethrown.
					try {
						writer.close();
						writer = null;
					} catch (IOException e) {
						writer = null;
						throw e;
					}
				}

			}finally {
				if (writer!= null)
					writer.close();
			}
		}catch (Exception e) {
			// Every failure, including parser and transformer setup errors, reaches the caller as
			// a CoreException with ERROR severity.
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.datatools.opmintg", -1, "Error exporting scratchpad results", e)); //$NON-NLS-1$
		}
	
	}
	
	
	/**
	 * Each result becomes a result element holding the identity attributes, an sql child with the
	 * SQL text as CDATA, a stmtParamters child with one parameter CDATA element per value (left
	 * empty when there are none), and a metrics child with eleven attributes.
	 */
	private void writeScratchPadResultsToXML(List<ScratchPadResult> results , Document document , Element rootElement) {
		
		for (ScratchPadResult result : results) {
			
			//result Element
			Element resultElem = document.createElement(RESULT_ELEM);
			
			resultElem.setAttribute(RUNID_ATTR , result.getRunId());
			resultElem.setAttribute(ANNOTATION_ATTR , result.getAnnotation());
			resultElem.setAttribute(CONPROFILE_ATTR , result.getConProfileName());
			// Exactly one of the two attributes is written, depending on the flag.
			if (enableEnhancement) {
				resultElem.setAttribute(OPMSERVER_ATTR , result.getOpmServerHostName());
			}
			else
				resultElem.setAttribute(OPMPROFILE_ATTR , result.getOpmProfileName());
			resultElem.setAttribute(MONITORED_DATABASE_ATTR , result.getMonitoredDatabase());
						
			//sql element
			
			Element sqlElem = (Element) resultElem.appendChild(document.createElement(SQL_ELEM));
			// CDATA keeps characters such as < and & in the SQL text as written, with no escaping.
			sqlElem.appendChild(document.createCDATASection(result.getSqlText()));

			
			Element stmtParmsElem = (Element)resultElem.appendChild(document.createElement(STMT_PARAMETERS_ELEM)); 
			
			for (String parm : result.getParameters()) {
				Element parmElem = (Element) stmtParmsElem.appendChild(document.createElement(PARAMETER_ELEM));
				parmElem.appendChild(document.createCDATASection(parm));
			}
			
			Element  metricsElem = (Element) resultElem.appendChild(document.createElement(METRICS_ELEM));
			metricsElem.setAttribute(DATASVR_TIME_ATTR, result.getTotalSvrTime());
			metricsElem.setAttribute(NETWORK_TIME_ATTR, result.getTotalNetworkTime());
			metricsElem.setAttribute(CPU_TIME_ATTR, result.getCpuTime());	
			metricsElem.setAttribute(ROWS_READ_ATTR, result.getNumOfRowsExamined());
			metricsElem.setAttribute(ROWS_RETURNED_ATTR, result.getNumOfRowsReturned());
			metricsElem.setAttribute(ROWS_RETURNED_RATIO_ATTR, result.getRowsReturnedRatio());		
			metricsElem.setAttribute(SORTS_ATTR, result.getNumOfSorts());	
			metricsElem.setAttribute(TABLESCANS_ATTR , result.getNumOfTableScans());
			metricsElem.setAttribute(INDEXSCANS_ATTR , result.getNumOfIndexScans());
			metricsElem.setAttribute(PHYSICAL_IOS, result.getNumOfPhysicalIOs());	
			metricsElem.setAttribute(LOGICAL_IOS, result.getNumOfLogicalIOs());	
			
			// The result element is attached only after all of its children are built, so
			// documents keep the order of the input list.
			rootElement.appendChild(resultElem);

		}
	}

		
	
	/**
	 * The namespace-aware factory and its builder are built on first call and reused by later
	 * exports.
	 */
	private DocumentBuilder getDocumentBuilder() throws ParserConfigurationException{
		if (documentBuilder == null) {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setNamespaceAware(true);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		}
		return documentBuilder;
	}


	private Transformer getTransformer() throws TransformerConfigurationException {
		if (transformer == null) {
			transFactory = TransformerFactory.newInstance();
			// Asks the factory for an indentation width of five, which combines with the INDENT
			// property below to lay out nested elements.
			transFactory.setAttribute("indent-number", 5);			
			transformer = transFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		}	

		return transformer;
	}
}
