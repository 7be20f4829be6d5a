package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.PossibleArgs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.security.PrivilegedActionException;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An implementation class to read and process the configure flags on the command line.
 */
public class ConfigureImpl {

	private StatementBinderHelper binderHelper_;

	//Copy of the XML file before it is processed
	private File xmlFileSav_; 
	
	//The file containing the captured sql statements
	private File xmlCapFile_;
	
	private int inputPkgCount_;
	
	private static final Tool tool_ = Tool.CONFIGURE;
	
	/**
	 * Default constructor
	 */
	public ConfigureImpl() {
		
	}
	
	/**
	 * Method that invokes functions to run the Configure tool.
	 */
	public void runConfigure(String xmlFileName, ArtifactOptionsSet artifactOptionsSet,
			PrintWriter printWriter) throws SAXException, IOException,
			SQLException, TransformerException, PrivilegedActionException {

		// Details must be read before the contents check because the package count is taken from
		// this same file.
		xmlCapFile_ = new File(xmlFileName);
		
		//create XMLFileHelper object
		XmlFileHelper xmlFileHelper = new XmlFileHelper();
		xmlFileHelper.initRootElementForXmlDocument(xmlCapFile_, null);
		
		if(isShowDetailSpecified(artifactOptionsSet))
			setInputPackageCount(xmlFileHelper, xmlFileName);
		
		
		if (!xmlFileHelper.verifyFileContents()) 
		{
			printWriter.println(Messages.getText("ERR_ILLEGAL_FILE_CONTENTS", xmlFileName));
			WarningFactory.
			createPureQueryWarningForConfigureOnly(Messages.getText("ERR_ILLEGAL_FILE_CONTENTS", xmlFileName),
					10770,
					this.getClass(),
					"runConfigure");
			return;
		}
		
		//this xml origin should be either pureQueryCapture* or ClientOptimizer
		String originType = xmlFileHelper.
			getRootElement().
				getElementsByTagName("originType").item(0).getTextContent();
		if ( (!"ClientOptimizer".equals(originType)) 
				&& (!"pureQueryCapture".equals(originType)) && 
				(!"pureQueryCaptureCLI".equals(originType)) && !"pureQueryCaptureDotNET".equals(originType))
		{
			printWriter.println(Messages.getText("ERR_XML_ORIGIN_NOT_SUP_SKIPPED", originType, xmlFileName));
			WarningFactory.
			createPureQueryWarningForConfigureOnly(Messages.getText("ERR_XML_ORIGIN_NOT_SUP_SKIPPED", originType, xmlFileName),
					10765,
					this.getClass(),
					"runConfigure");
			return;
		}
		
		Element originalRootElement = xmlFileHelper.getRootElement();

		// Runs before the backup copy, so an incompatible file leaves no ".org" file behind.
		Configuration.checkCompatibilityOfXmlForClientOptmizer(originalRootElement);
		
		
		
		binderHelper_ = new StatementBinderHelper();

		//Make a copy of the original pdqxml file
		makeCopyOfOriginalFile(xmlCapFile_);
		
		//Check the version of the XMLDocument. If the version is 1 or 2, the pdqxml file
		//is migrated and written back to the file
		String version = xmlFileHelper.getRootElement().getAttribute("version");
		// Only versions 1 and 2 are migrated in place; other versions are left as they are.
		if (version.equals("1") || version.equals("2")) {
			xmlFileHelper.migrateAndWriteToFile(xmlCapFile_, version, "Configure");
		}
		
		//Check to see if the user is doing a Configure -clean or Configure -configure
		boolean cleanOption = artifactOptionsSet.getOptionValueBoolean(tool_, PossibleArgs.CLEAN_CONFIGURE);		
		// Both branches need a root package name, but they report it under different error codes,
		// 10688 and 10689.
		if (cleanOption)//CLN is specified, require root package name
		{
			if (artifactOptionsSet.getOptionOrArtifactSingleValue(tool_, PossibleArgs.ROOT_PKG_NAME) == null)
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ROOTPKGNAME_REQUIRED",
						PossibleArgs.ROOT_PKG_NAME.externalOptionName()), null, 10688);
			
			binderHelper_.configurePackages(xmlFileHelper, xmlCapFile_, artifactOptionsSet, printWriter);
		} 
		else //CFG is specified, require root package name
		{
			if (artifactOptionsSet.getOptionOrArtifactSingleValue(tool_, PossibleArgs.ROOT_PKG_NAME) == null)
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ROOTPKGNAME_REQUIRED",
						PossibleArgs.ROOT_PKG_NAME.externalOptionName()), null, 10689);
				
			binderHelper_.checkConfigureStatusAndValidatePackages(xmlFileHelper,
					xmlCapFile_, artifactOptionsSet, printWriter);
		}
		
	}
	
	
	private void makeCopyOfOriginalFile(File orgFile) throws IOException{
		// The copy is written beside the original with ".org" appended and overwrites any older
		// copy.
		xmlFileSav_ = new File (orgFile.getCanonicalPath() + ".org");
		FileInputStream fin = new FileInputStream(orgFile);
		FileOutputStream fout = new FileOutputStream(xmlFileSav_);
		FileChannel fcin = fin.getChannel();
		FileChannel fcout = fout.getChannel();
		
		//copy orgfile to file with suffix ".org"
		
		fcin.transferTo(0, fcin.size(), fcout);
		fcin.close();
		fcout.close();
		fin.close();
		fout.close();
	}
	
	private boolean isShowDetailSpecified(ArtifactOptionsSet artifactOptionsSet) {
		return artifactOptionsSet.getOptionValueBoolean(tool_, PossibleArgs.SHOW_DETAILS);
	}
	
	private void setInputPackageCount(XmlFileHelper xmlHelper, String xmlFileName) throws SAXException, IOException, PrivilegedActionException{
		xmlHelper.createXmlDocumentFromFile(new File(xmlFileName));
		  
		inputPkgCount_ = xmlHelper.getPackageCount();
	}
	
	/**
	 * Method that returns total number of packages in the input xml file.
	 * It is only set if the show details option is specified.
	 */
	public int getInputPackageCount(){
		// Stays 0 unless show details was given when runConfigure ran.
		return inputPkgCount_;
	}

}
