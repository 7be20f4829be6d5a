package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.tools.exception.GenerationException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Bundle;

/**
 * Sets up one fixed workspace project as a Java project so JDT can resolve bindings against the
 * user classpath, and removes it afterwards only if this instance created it.
 */
public class ASTEnvironmentInitializer {

 /**
  * Set by createProject, and for a project left over from an earlier run; cleanup deletes
  * nothing while this is false.
  */
 private boolean projectCreated = false;

 /**
  * @return
  * @throws GenerationException 
  */
 public IJavaProject getJavaProject(String projLocPath, 
                                    String userClasspath) throws GenerationException {
     IProgressMonitor monitor = new NullProgressMonitor();
     
     // Get our project folder
     IPath projLoc = new Path(projLocPath);
        
     IProject project = getProjectHandle();
     IJavaProject jproject = null;
     // A project left over from an earlier run is removed first, so that it is made again
     // with this run's classpath and removed by cleanup.
     if (project.exists()) {
         projectCreated = true;
         try {
             project.open(null);
         } catch (CoreException ce) {
          throw new GenerationException(ce.getMessage(),  ce, null, null) ;
         }
         cleanup(JavaCore.create(project));
     }
     if (!project.exists()) {
         createProject(project, projLoc, monitor);
     }
     
     try {
         project.open(null);
         jproject = JavaCore.create(project);
         // Build paths are configured only when the Java nature is first added; a leftover
         // project was removed above, so userClasspath is always used.
         if(!project.hasNature(JavaCore.NATURE_ID)) {
          addNatureToProject(project, JavaCore.NATURE_ID, null);
             configureBuildPaths(jproject, userClasspath, monitor);
         }
        
     } catch (CoreException ce) {
      throw new GenerationException(ce.getMessage(),  ce, null, null) ;
     }
     
     return jproject;
    }
 
 /**
  * Creates the given project in the given location. If the location is the
  * workspace location, the project is created there with a default description.
  * 
  * @param project
  * @param location
  * @param monitor
  *
  * @throws GenerationException fails to create an Eclipse Java Project
  * 
  */
 public void createProject(IProject project, IPath location, IProgressMonitor monitor)
  throws GenerationException {
     try {
         // A custom location is only set when it differs from the workspace location
         if (!Platform.getLocation().equals(location)) { 
     IProjectDescription desc = project.getWorkspace ().newProjectDescription (project.getName ());
     desc.setLocation (location);
     project.create (desc, monitor);
         } else {
          project.create (monitor);
         }
     } catch (CoreException ce) {
      throw new GenerationException(ce.getMessage(), ce, null, null) ;
     }
     // Reached only if create did not throw.
     projectCreated = true ;
    }
 
 /**
  * Gets a handle to the project that will be used for initializing the JavaProject
  * 
  * @return handle to project we should use
  */
 public IProject getProjectHandle() {
    // Every instance uses the same project name, so two instances share one project.
    return ResourcesPlugin.getWorkspace().getRoot().getProject("PDQTempJavaProject"); //$NON-NLS-1$
 }
 
 /**
  * Adds the given nature to the project
  * @param proj
  * @param natureId
  * 
  * @throws GenerationException
  */
 public void addNatureToProject(IProject proj, String natureId, IProgressMonitor monitor)
  throws GenerationException {
  try {
   IProjectDescription description = proj.getDescription();
   String[] prevNatures= description.getNatureIds();
   // Appends without checking for duplicates; callers add a nature only after hasNature reports it
   // absent.
   String[] newNatures= new String[prevNatures.length + 1];
   System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
   newNatures[prevNatures.length]= natureId;
   description.setNatureIds(newNatures);
   proj.setDescription(description, monitor);
  } catch (CoreException ce) {
      throw new GenerationException(ce.getMessage(), ce, null, null) ;
  }
 } 
 
 /**
  * Configures the buildpath for the given project.
  * 
  * @param javaProject
  * @param userClasspath
  * @param monitor
  * 
  * @throws GenerationException 
  */
 protected void configureBuildPaths(IJavaProject javaProject, String userClasspath, IProgressMonitor monitor)
 throws GenerationException {
     // Counts the entries appended after the existing classpath: 1 for the JRE container, plus 1
     // if pdq.jar is found in the bundle.
     int newEntryCount = 1;
     // Default JRE for the buildpath
  IClasspathEntry jreLibraryListToAdd = JavaCore.newContainerEntry( new Path( "org.eclipse.jdt.launching.JRE_CONTAINER" ), false ); //$NON-NLS-1$
  URL url = null;

  // Need to add the IBM PDQ jar files to the buildpath, too
  // The com.ibm.pdq.tools bundle contains the runtime library
  Bundle pdqBundle = Platform.getBundle("com.ibm.pdq.tools");  //$NON-NLS-1$
  if (pdqBundle != null) {
   // We need ./pdq.jar from the bundle installation area
       url = pdqBundle.getEntry("/pdq.jar"); //$NON-NLS-1$
       if (url != null) {
           ++newEntryCount;
       }
   }
   
        try {
            IClasspathEntry[] cp = javaProject.getRawClasspath();
            IClasspathEntry[] newPath = new IClasspathEntry[cp.length+newEntryCount];
            // Copying the existing classpath
            System.arraycopy(cp, 0, newPath, 0, cp.length );
            // With an existing classpath of 3 and both entries, newPath has 5 slots: the JRE goes
            // at index 3 and pdq.jar at 5-(2-1)=4. With only the JRE, it goes at index 3 of 4.
            newPath[newPath.length-newEntryCount] = jreLibraryListToAdd;
            if (url != null) {
                // toFileURL may extract the jar to a local file so that a file system path exists
                // for the library entry.
                Path pdqPath = new Path(FileLocator.toFileURL(url).getPath());
                IClasspathEntry pdqLibEntry = JavaCore.newLibraryEntry(pdqPath, null, null);
                newPath[newPath.length-(newEntryCount-1)] = pdqLibEntry;
            }
            
            // Add user specified paths to the classpath
            newPath = addPathsToClasspathEntries( newPath, userClasspath);
            
            //Applying the new class path with default jre library list added
            javaProject.setRawClasspath( newPath, monitor );
        }
        catch (JavaModelException je) {
            throw new GenerationException(je.getMessage(), je, null, null);
        }
        catch (IOException ie) {
            throw new GenerationException(ie.getMessage(), ie, null, null);
        }
    }
 
 /**
  * Converts a String of paths with pathSep to a Collection of IClassPathEntries
  * and adds them to the given array
  *  
  * @param cpArray array of IClasspathEntries
  * @param classpathString String of paths seperated by pathsep 
  * @return modified array of IClasspathEntries
  */
 public IClasspathEntry[] addPathsToClasspathEntries(IClasspathEntry[] cpArray, String classpathString) {
     // A null string leaves the array unchanged; an empty string yields no tokens and the same
     // contents.
     if (classpathString == null) {
         return cpArray;
     }
     
     ArrayList<IClasspathEntry> cpList = new ArrayList<IClasspathEntry>(Arrays.asList( cpArray ));
     // StringTokenizer skips empty tokens, so "a;;b" adds two entries (with ';' as the separator).
     StringTokenizer strtok = new StringTokenizer( classpathString, File.pathSeparator);
     String pathName;
     IClasspathEntry entry = null;
     
     while (strtok.hasMoreTokens()) {
      pathName = strtok.nextToken();
      entry  = JavaCore.newLibraryEntry(new Path(pathName), null, null);
   // Paths already present, whether from the original array or earlier in the string, are not
   // added twice.
   if (cpList.contains(entry) == false) {
       // Only add if this entry isn't already there
       cpList.add(entry);
      }
     }
     
     return (IClasspathEntry[])(IClasspathEntry[])cpList.toArray(new IClasspathEntry[cpList.size()]); 
 }
 
 /**
  * Removes the temporary project if it was created by this instance.
  * @param javaProject
  * @throws GenerationException if the project resources cannot be deleted
  */
 protected void cleanup(IJavaProject javaProject) throws GenerationException {
  // The .classpath and .project files are deleted first; the project is then deleted with its
  // contents kept on disk.
  try {
      if(projectCreated) {
          IProgressMonitor monitor = new NullProgressMonitor(); 
       IProject project = javaProject.getProject();
          IFile file = project.getFile (".classpath");
          file.delete (true, monitor);
          file = project.getFile (".project");
          file.delete (true, monitor);
       project.delete(false, true, monitor);
      }
     } catch (CoreException ce) {
      throw new GenerationException(ce.getMessage(), ce, null, null) ;
     }     
    }
}
