package com.ibm.pdq.tools.internal.generator;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.PDQPlugin;
import com.ibm.pdq.tools.internal.StatementUtilities;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.codegen.merge.java.JControlModel;
import org.eclipse.emf.codegen.merge.java.JMerger;
import org.eclipse.emf.codegen.merge.java.facade.ast.ASTFacadeHelper;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Merges generated implementation code with an existing target file and writes the result. It also
 * writes the metadata output.
 */
public class CodeDumper
{
	String rootPath_;
	ClassInfo classInfo_;
	IJavaProject javaProject_;

	/**
	 * selectedLineSeparator_ is applied to the entire file resulting from a
	 * merge
	 */
	String selectedLineSeparator_;

	public CodeDumper(String rootPath, ClassInfo classInfo, IJavaProject javaProject, String selectedLineSeparator)
	{
		rootPath_ = rootPath;
		classInfo_ = classInfo;
		javaProject_ = javaProject;
		selectedLineSeparator_ = selectedLineSeparator;
	}

	public String mergeAndWriteCode(String code, IFile targetIFile, boolean calledFromCommandLine) throws Exception
	{
		return mergeAndDumpOutputToFile(code, targetIFile, calledFromCommandLine);
	}

	/**
	 * Write a record to the metadata output: 
	 * @param record	the record to write
	 * @param metadataWriter	the java.io.writer to use to write the metadata output (preferred)
	 * @param newMetadataFile	the path for the XML file (if no writer is supplied)
	 */
    public void writeMetadata(String record, Writer metadataWriter, String newMetadataFile)  {
        // A given writer takes precedence over the file path; with neither, nothing is written.
        if (null != metadataWriter) {
            try {
                metadataWriter.write(record);
                metadataWriter.flush();
            }
            catch (IOException ioe) {
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_GENERATOR_METADATA_WRITE_FAILRUE"), ioe, 
                        10313, null, null);
            }
        }
        else if (null != newMetadataFile) 
            writeOutputXml(record, newMetadataFile);
    }
    
	/**
	 * Returns the target source only when it holds a generatorVersion string of at least 1.3;
	 * otherwise returns null, and the merge starts from no target.
	 */
	private String checkVersionAndGetTargetSource(String targetSource)
	{
		int indexOfGeneratorVersion = targetSource.indexOf("String generatorVersion =");
		if (indexOfGeneratorVersion != -1)
		{
			// there is a versionID - get it out of the targetfile
			String versionString = targetSource.substring(indexOfGeneratorVersion+27, targetSource.indexOf("\"", indexOfGeneratorVersion+27)).trim();

			// major and minor version are read as the first and third character of the versionID
			int majorVersion = Integer.parseInt(versionString.substring(0,1));
			int minorVersion = Integer.parseInt(versionString.substring(2,3));
			if (!shouldAttemptMerge(majorVersion, minorVersion) )
				targetSource = null;
			return targetSource;
		}
		return null;		
	}

	protected IFile createIFile(String suffix)
	{
		String baseFileName = getFileName(suffix);
		IProject project = javaProject_.getProject();
		return project.getFile(baseFileName);
	}
	
	private String getFileName(String suffix)
	{
		String baseFileName;
		if (null!= classInfo_.getPackageName())
		baseFileName = File.separator+classInfo_.getPackageName().replace('.',File.separatorChar)+File.separatorChar+classInfo_.getTypeName()+suffix;
		else
			baseFileName = classInfo_.getTypeName()+suffix;
		return baseFileName;
	}
	
	private JControlModel getJControlModel() 
	{
		JControlModel jControlModel = new JControlModel();
		jControlModel.initialize(new ASTFacadeHelper(), PDQPlugin.getMergeXmlPath());
		return jControlModel;
	}

	private String mergeAndDumpOutputToFile(String code, IFile ifile, boolean calledFromCommandLine) throws Exception
	{
		if (calledFromCommandLine)
		{
			// From the command line the given target is ignored; it is derived from the package
			// path plus Impl.java.
			ifile = createIFile("Impl.java");
		}
		String mergedCode = mergeCode(code, ifile);	
		if (calledFromCommandLine)
		{
			try
			{
				saveGenerated(mergedCode, ifile, new NullProgressMonitor());
			}
			catch (CoreException e)
			{
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_GENERATOR_WRITE_FILE_FAILURE", ifile.getLocation()), e, 
				        10325, null, null);
			}
		}
		
		return mergedCode;
	}
	
	private String mergeCode(String generatedString,IFile targetFile) throws Exception
	{
		String newSource = null;	
		try
		{
			JControlModel controlModel = getJControlModel();
			JMerger jMerger = new JMerger(controlModel);
			
			String targetSource = null;
			if (null != targetFile)
			{
			    if(targetFile.exists())
			    {
			        targetSource = readTargetFile(targetFile);
			        if(targetSource!=null)
			        {
			            targetSource = checkVersionAndGetTargetSource(targetSource);
			            if (targetSource!=null)
			            {
			                // A target is set only for a readable file of an eligible version;
			                // without one, the merge result is the generated code alone.
			                jMerger.setTargetCompilationUnit(jMerger.createCompilationUnitForContents(targetSource));
			            }
			        }
			    }
			}
			jMerger.setSourceCompilationUnit(jMerger.createCompilationUnitForContents(generatedString));
			jMerger.merge();
			newSource = jMerger.getTargetCompilationUnitContents();
			
			// A reused token keeps the class consistent with existing bound packages when nothing
			// relevant changed.
			if(targetSource!=null)
			{
			    //get consistency token and package version of newly generated code
				String token[] = resolveConsistencyTokenAndPackageVersionToUse(targetSource, newSource);
				if (token!=null)
				{
					ToolsLogger.getLogger().info("Re-using consistency token from old code: "+token[0]);
					
					classInfo_.setConTokenBytes(getConsistencyTokenBytes(token[0]));
					// The byte token and the generationTime literal are both replaced, so the
					// class info and the source agree.
					newSource = newSource.replaceAll("public static final long generationTime = .*?;","public static final long generationTime = "+token[0]+";");
				
					ToolsLogger.getLogger().info("Re-using package version from old code: "+token[1]);
					newSource = newSource.replaceAll("public static final String packageVersion = .*?;","public static final String packageVersion = "+token[1]+";");
				}
			}
		}
		catch (Exception e)
		{			
			ToolsLogger.getLogger().log(Level.FINEST, "Generated Code before merge:\n"+
					"******************************************************************************"
			+"\n"+generatedString);
			throw e;
		}
		// apply selectedLineSeparator_; do nothing if it equals newline
        if (!"\n".equals(selectedLineSeparator_))
            newSource = newSource.replace("\n", selectedLineSeparator_);
		return newSource;

	}
	
	private byte[] getConsistencyTokenBytes(String hex)
	{
		long value = getConsistencyTokenLong(hex);
		return StatementDescriptorImpl.timestampToBytes(value);
	}
	
	/**
	 * The token is parsed as hex whether or not it has a 0x prefix; for example 0x1AL gives 26.
	 */
	private long getConsistencyTokenLong(String hex)
	{
		// the token may carry a trailing L and/or a leading 0x
		if (hex.endsWith("L") || hex.endsWith("l"))
			hex = hex.substring(0, hex.length()-1);
		if (hex.startsWith("0x"))
		{
			hex = hex.substring(2);
			return Long.parseLong(hex, 16);
		}
		else
			return Long.parseLong(hex, 16);
	}

	
	/**
	 * @return String[2] with consistency token at index 0 and package version at index 1 if 
	 * consistency token and package version from old code can and should be reused
	 */
	private String[] resolveConsistencyTokenAndPackageVersionToUse(String oldSource, String newSource) 
	{
		// Both sources are reduced to the fields and methods that matter. Because the TreeMap is
		// sorted, member order does not count.
		String[] returnedToken = new String[2];
	
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setProject(javaProject_);
		
		parser.setSource(oldSource.toCharArray());
		ASTNode ast = parser.createAST(null);
		ConTokenInfoVisitor oldInfo = new ConTokenInfoVisitor();
		ast.accept(oldInfo);
		
		parser.setSource(newSource.toCharArray());
		ast = parser.createAST(null);
		ConTokenInfoVisitor newInfo = new ConTokenInfoVisitor();
		ast.accept(newInfo);

		
		// check if the source code matters for consistency token. That is, ignore alias ordering issues, generator version differences, etc.
		ArrayList<String> strList = new ArrayList<String>(oldInfo.whatMattersForConToken_.values());
		String oldData = strList.toString();
		
		strList = new ArrayList<String>(newInfo.whatMattersForConToken_.values());
		String newData = strList.toString();
		
		if(oldData.equals(newData))
		{
			// An AUTO package version is derived from the old token, so an old AUTO value still
			// matches when this class also uses AUTO.
			String ifOldVersionGenWithAUTO = "\"" + StatementUtilities.getPackageVersion("AUTO", getConsistencyTokenLong(oldInfo.consistencyToken_)) + "\"";
			// what matters is the same. check the consistency token and package version
			if ( (classInfo_.isPackageVersionAutoGenerated() && oldInfo.packageVersion_.equals(ifOldVersionGenWithAUTO )) ||
			     (oldInfo.packageVersion_.equals(newInfo.packageVersion_)))
			{
				// yes, the old consistency token and package version should be used
				returnedToken[0] = oldInfo.consistencyToken_;
				returnedToken[1] = oldInfo.packageVersion_;	
				return returnedToken;
			}
		}
		
		// no, the old consistency token and/or package version should NOT be used; return null
		return null;
	}

	
	
	
	/**
	 * this class can be used to parse either old or new code
	 */
	static class ConTokenInfoVisitor extends ASTVisitor
	{
		/**
		 * The initializer text is kept as written, such as 0x1234L, and is parsed later.
		 */
		public String consistencyToken_; // value of the generationTime field
		public String packageVersion_;
		
		public TreeMap<String, String> whatMattersForConToken_ = new TreeMap<String, String>();
		
		/**
		 * Only the first fragment of each declaration is read. Fields without an initializer are
		 * recorded with the value "null".
		 */
		public boolean visit(FieldDeclaration node)
		{
			if (node.fragments()!=null && node.fragments().size()>0)
			{
				VariableDeclarationFragment fragment = (VariableDeclarationFragment) node.fragments().get(0);
				String fieldName = fragment.getName().toString();
				String fieldValue = String.valueOf(fragment.getInitializer());			

				if (fieldName.equals("generationTime"))
				{
					consistencyToken_ = fieldValue;
				} 
				else if (fieldName.equals("generatorVersion"))
				{
					// do nothing
				} 
				else if (fieldName.equals("packageVersion"))
				{
					packageVersion_ = fieldValue;
				} 
				else
				{
					// all other field(s)
					whatMattersForConToken_.put(fieldName, fieldName+"="+fieldValue);
				}
			}
			return true;
		}
		public boolean visit(MethodDeclaration node)
		{
			// all method(s)
			whatMattersForConToken_.put(node.toString(), node.toString());
			return true;
		}
	}
	
	private String readTargetFile(IFile targetFile)
	{
		String targetSource = null;
		String targetSourceLineSeparator = null;
		try
		{
			InputStream inputStream = targetFile.getContents(true);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			// Sizes the buffer by available() and reads it in one call, then decodes with the
			// platform charset.
			byte input[] = new byte[bufferedInputStream.available() ];
			bufferedInputStream.read( input );
			bufferedInputStream.close();
			
			targetSource = new String(input);
		}
		catch (CoreException coreException)
		{
			ToolsLogger.getLogger().log(Level.FINER, "Could not read targetFile", coreException);
		}
		catch (IOException e)
		{
			ToolsLogger.getLogger().log(Level.FINER, "Could not read targetFile", e);
		}
		
		// normalize \r\n and lone \r line separators to \n
		if (targetSource != null)
			targetSource = targetSource.replaceAll("\r[\n]?", "\n");

		return targetSource;
	}
	
	
	/**
	* Save the generated content, using new/updated content.
	*
	* @param generated
	* @param file
	* @throws CoreException 
    *
	*/
	private void saveGenerated(String generated, IFile file, IProgressMonitor monitor) throws CoreException 
	{
		InputStream contents = new ByteArrayInputStream(generated.getBytes());
		// A file that exists on disk but is unknown to the workspace is refreshed and then
		// overwritten. A create there would fail.
		if (!file.exists()) 
		{
			// If the IResources plugin thinks the file doesn't exist but the
			// file is actually physically there, then do a refresh to bring
			// the resources plugin back in sync.
			File systemFile = file.getLocation().toFile();
			if (systemFile.exists()) 
			{
				file.getParent().refreshLocal(IResource.DEPTH_ONE, monitor);
				file.setContents(contents, true, false, monitor);
			} 
			else 
			{
				file.create(contents, false, monitor);
			}
		} 
		else 
		{
			file.setContents(contents, true, false, monitor);
		}
	}
	
	/**
	 * Targets made by a generator older than 1.3 are not merged.
	 */
	private boolean shouldAttemptMerge(int majorVersion, int minorVersion)
	{
		if(majorVersion < 1)
	          return false;
	    if (majorVersion == 1 && minorVersion < 3)
	    	return false;
	    return true;
	}

	/**
	 * Write the generated metadata to an XML file.
	 * 
	 * @param code	a string to write
	 * @param newMetadataFile	the path of the XML file
	 */
	private void writeOutputXml(String code, String newMetadataFile) 
	{
	    try {
	        File file = new File(newMetadataFile);
	        // Now make sure the parent directory exists. If not, create it.
            File parent = file.getParentFile();
            // A parent of null means a bare file name in the working directory; nothing needs
            // creating.
            if (null != parent
                    && !parent.exists()) {
                parent.mkdirs();
            }
            FileWriter writer = new FileWriter(file);
	        writer.write(code);
	        writer.flush();
	        writer.close();
	    }
	    catch (IOException ioe) {
	        throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_WRITING_PUREQUERYXML_FILE"), ioe, 10358, null, null);
	    }
	}    
}
