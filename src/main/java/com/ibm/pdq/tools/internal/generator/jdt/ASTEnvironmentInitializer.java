package com.ibm.pdq.tools.internal.generator.jdt;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.GenerationException;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.generator.GeneratorImpl;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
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
 * This class prepares a temporary Java project in the Eclipse workspace so that JDT can resolve
 * types during generation. It records whether it created that project so that cleanup is limited
 * to it.
 */
public class ASTEnvironmentInitializer {

    private boolean projectCreated = false;

    public ASTEnvironmentInitializer() {

    }

    /**
     * Get the IJavaProject for the specified project location. Retry the create project and open the project for a
     * limited number of times when Eclipse throws a ConcurrentModificationException.
     */
    public IJavaProject getJavaProject(String projLocPath, String userClasspath, GeneratorImpl generatorImpl,
            PrintWriter printWriter) throws GenerationException {
        // Maximum number of times to attempt to get the IJavaProject.
        final int maxNumberOfAttempts = 3;
        int attemptNumber = 1;

        while (attemptNumber <= maxNumberOfAttempts) {

            IJavaProject javaProject = null;
            IProject project = null;
            try {
                IProgressMonitor monitor = new NullProgressMonitor();
                IPath projLoc = new Path(projLocPath);

                project = getProjectHandle();
                // A project left over from an earlier run is removed first, so that it is made
                // again with this run's classpath and removed by cleanup.
                if (project.exists()) {
                    this.projectCreated = true;
                    project.open(monitor);
                    cleanup(project);
                }
                if (!project.exists()) {
                    createProject(project, projLoc, monitor);
                }

                if (!project.isOpen()) {
                    project.open(monitor);
                }
                javaProject = JavaCore.create(project);

                // Configure the java project only if necessary
                if (!project.hasNature(JavaCore.NATURE_ID)) {
                    addNatureToProject(project, JavaCore.NATURE_ID, null);
                    configureBuildPaths(javaProject, userClasspath, monitor);
                }

                // If we get to here without an exception then just return the IJavaProject.
                return javaProject;
            } catch (CoreException ce) {
                // A CoreException is not retried; only ConcurrentModificationException leads to
                // another attempt.
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                        Messages.getText("ERR_LD_PRJ"), ce, 10178, null, null);
            } catch (ConcurrentModificationException cme) {

                // Construct a message to let the user know about the exception and whether we are going to retry.
                // The retry case is reported as a warning, only the final failure is an error.
                String message = Messages.getText("ERR_EXCEPTION_DUE_TO_ECLIPSE_BUG_280488",
                        new String[] { "pureQuery Runtime", cme.getClass().getCanonicalName(), projLocPath }) + "  ";
                // On the first failure this gives 3 - 1 = 2 attempts remaining.
                final int numberOfAttemptsRemaining = maxNumberOfAttempts - attemptNumber;

                // The comparison is against zero, so with 3 attempts the third failure throws and
                // only the first two produce a retry warning.
                if (0 >= numberOfAttemptsRemaining) {
                    // If we have already reached the max number of attempts we need to say something else.
                    message = message
                            + Messages.getText("MSG_PLEASE_RETRY_UTILITY", generatorImpl.getUtilityName());

                    // Since we are not going to attempt a retry, throw a GenerationException and quit the method.
                    throw ExceptionFactory.createGenerationExceptionForToolsOnly(message, cme,
                            11261, null, null);

                } else {

                    // If we have not finished all of our attempts then let the user know what we are doing and loop
                    // around again.
                    message = message + Messages.getText("MSG_WILL_ATTEMPT_RETRY", "pureQuery Runtime", //$NON-NLS-1$
                            numberOfAttemptsRemaining);

                    // Send the warning message to the console and also to the trace.
                    printWriter.println(message);
                    WarningFactory.createPureQueryWarningForToolsLogOnly(message, 11260,
                            this.getClass(), "getJavaProject", cme);

                    // Try to cleanup the IJavaProject if we can. Catch Exceptions and log them so that we can still
                    // carry on here with the retry.
                    try {
                        // Both locals are reset to null at the top of every pass. A value seen
                        // here therefore belongs to the failing attempt only.
                        if (null != javaProject) {
                            cleanup(javaProject);
                        } else if (null != project) {
                            cleanup(project);
                        }
                    } catch (Throwable t) {
                        WarningFactory.createPureQueryWarningForToolsLogOnly(
                                Messages.getText(("WARN_EXCEPTION_DURING_CLEANUP")),
                                11262, this.getClass(), "getJavaProject", t);
                    }
                    javaProject = null;
                    project = null;

                    // Sleep for a period of time before making another attempt at getting the project.
                    try {
                        // There is a two-second pause between attempts. An interrupt only shortens
                        // the pause and the retry still goes ahead.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    // This is the only place the counter advances. Every other path out of the
                    // loop returns or throws.
                    ++attemptNumber;
                }
            }
        }

        // The loop should always return or throw; reaching this point is an internal error.
        throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                Messages.getText("ERR_INTERNAL_ERROR_VALUE_NOT_SET", IJavaProject.class.getCanonicalName()),
                null, 11263, null, null);
    }

    public void createProject(IProject project, IPath location, IProgressMonitor monitor) throws GenerationException {
        try {
            // A location equal to the workspace root uses the default location; any other path
            // becomes an explicit project location.
            if (!Platform.getLocation().equals(location)) {
                IProjectDescription desc = project.getWorkspace().newProjectDescription(project.getName());
                desc.setLocation(location);
                project.create(desc, monitor);
            } else {
                project.create(monitor);
            }
        } catch (CoreException ce) {
            // The project creation failed. Throw a GenerationException that contains the CoreException.
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_CRT_PRJ"),
                    ce, 10179, null, null);
        }

        // This flag is set here only after a successful create, so cleanup never deletes a
        // project whose creation failed; getJavaProject also sets it for a leftover project.
        this.projectCreated = true;
    }

    /**
     * Get the handle for the project we intend to use for generation.
     * 
     * @return the workspace project handle
     */
    public IProject getProjectHandle() {
        // Every generation shares this single fixed project name in the workspace.
        return ResourcesPlugin.getWorkspace().getRoot().getProject("PDQTempJavaProject");
    }

    public void addNatureToProject(IProject proj, String natureId, IProgressMonitor monitor)
            throws GenerationException {
        try {
            // Get the description.
            IProjectDescription description = proj.getDescription();

            // Add the new nature to the set of natures.
            String[] prevNatures = description.getNatureIds();
            // The nature is appended without checking whether it is already present. Callers must
            // first make sure the project lacks it, as getJavaProject does with hasNature.
            String[] newNatures = new String[prevNatures.length + 1];
            System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
            newNatures[prevNatures.length] = natureId;

            description.setNatureIds(newNatures);
            proj.setDescription(description, monitor);

        } catch (CoreException ce) {
            // Change of nature failed. Throw a GenerationException that contains the CoreException.
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_PRJ_SETDESC"),
                    ce, 10180, null, null);
        }
    }

    /**
     * Adds the JRE container, the runtime's pdq.jar (when available) and the user classpath to the build paths.
     * 
     * @param javaProject
     * @param userClasspath
     * @param monitor
     * @throws GenerationException
     */
    protected void configureBuildPaths(IJavaProject javaProject, String userClasspath, IProgressMonitor monitor)
            throws GenerationException {
        /**
         * The JRE container entry to add to the build paths.
         */
        IClasspathEntry jreLibraryListToAdd = JavaCore.newContainerEntry(new Path(
                "org.eclipse.jdt.launching.JRE_CONTAINER"), false); //$NON-NLS-1$

        // Get the Runtime's bundle pdq.jar
        URL url = null;
        Bundle pdqBundle = Platform.getBundle("com.ibm.pdq.tools"); //$NON-NLS-1$
        int newEntryCount;
        if (pdqBundle != null) {
            url = pdqBundle.getEntry("/pdq.jar"); //$NON-NLS-1$
            if (url != null)
                newEntryCount = 2;
            else
                newEntryCount = 1;
        } else
            newEntryCount = 1;

        try {
            IClasspathEntry[] cp = javaProject.getRawClasspath();
            // The extra slots are sized by newEntryCount so that every added position is filled
            // before the array is passed on and no null entry reaches setRawClasspath.
            IClasspathEntry[] newPath = new IClasspathEntry[cp.length + newEntryCount];

            // Copy original entries
            System.arraycopy(cp, 0, newPath, 0, cp.length);

            // Add new entries
            newPath[newPath.length - newEntryCount] = jreLibraryListToAdd;
            if (url != null) {
                // The bundle entry URL is converted to a file URL first because the library entry
                // needs a file-system path.
                Path pdqPath = new Path(FileLocator.toFileURL(url).getPath());
                IClasspathEntry pdqLibEntry = JavaCore.newLibraryEntry(pdqPath, null, null);
                newPath[newPath.length - (newEntryCount - 1)] = pdqLibEntry;
            }

            // Add in any additional path elements from the user classpath
            newPath = addPathsToClasspathEntries(newPath, userClasspath);

            javaProject.setRawClasspath(newPath, monitor);
        } catch (JavaModelException je) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_BUILDPATH"),
                    je, 10181, null, null);
        } catch (IOException ie) {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_BUILDPATH"),
                    ie, 10182, null, null);
        }
    }

    /**
     * Adds the paths in the classpathString (semicolon separated list in Windows, colon separated in Unix) to the
     * classpath entries.
     * 
     * @param cpArray
     * @param classpathString
     * @return the classpath entries with the new paths added
     */
    public IClasspathEntry[] addPathsToClasspathEntries(IClasspathEntry[] cpArray, String classpathString) {

        // A null classpath leaves the array untouched, and the same array instance is returned.
        if (classpathString == null) {
            return cpArray;
        }

        ArrayList<IClasspathEntry> cpList = new ArrayList<IClasspathEntry>(Arrays.asList(cpArray));

        // Empty tokens are dropped by StringTokenizer, so doubled or trailing separators add
        // nothing. The separator is the platform's own, which is ";" on Windows and ":" elsewhere.
        StringTokenizer strtok = new StringTokenizer(classpathString, File.pathSeparator);
        while (strtok.hasMoreTokens()) {

            String pathName = strtok.nextToken();
            IClasspathEntry entry = JavaCore.newLibraryEntry(new Path(pathName), null, null);

            // Tokens already present as an equal library entry are skipped, so a user path that
            // repeats an existing entry is not added twice.
            if (!cpList.contains(entry)) {
                cpList.add(entry);
            }
        }

        IClasspathEntry[] newArray = new IClasspathEntry[cpList.size()];
        return cpList.toArray(newArray);
    }

    public void cleanup(IJavaProject javaProject) throws GenerationException {
        if (null != javaProject) {
            IProject project = javaProject.getProject();
            cleanup(project);
        }
    }

    private void cleanup(IProject project) throws GenerationException {
        try {
            // Only a project this instance created, or a leftover that getJavaProject took over, is
            // removed.
            if (this.projectCreated && (null != project)) {
                IProgressMonitor monitor = new NullProgressMonitor();
                IFile file = project.getFile(".classpath"); //$NON-NLS-1$
                file.delete(true, monitor);
                file = project.getFile(".project"); //$NON-NLS-1$
                file.delete(true, monitor);
                // The .classpath and .project files are removed before the project is deleted with
                // deleteContent false. This leaves any other files at the external location in
                // place.
                project.delete(false, true, monitor);
            }

        } catch (CoreException ce) {
            // The project cleanup failed. Throw a GenerationException that contains the CoreException.
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(
                    Messages.getText("ERR_PRJ_CLEANUP"), ce, 10183, null, null);
        }
    }
}
