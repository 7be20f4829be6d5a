package com.ibm.pdq.tools;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in of the tools ("com.ibm.pdq.tools"). It serves the rules file with which the
 * generator merges new code into an implementation class that already exists.
 */
public class PDQPlugin extends Plugin {

    public static final String PLUGIN_ID = "com.ibm.pdq.tools"; //$NON-NLS-1$
    private static final String MERGE_XML = "com/ibm/pdq/tools/merge.xml"; //$NON-NLS-1$
    private static PDQPlugin plugin;

    public PDQPlugin() {
        super();
        // The most recently constructed instance is kept. Until one exists, getMergeXmlPath reads
        // the rules from the class path.
        plugin = this;
    }

    /**
     * @return the location of the merge rules: from the started plug-in, else from the class path
     */
    public static String getMergeXmlPath() {
        URL url = (null != plugin && null != plugin.getBundle()) ? plugin.getBundle().getEntry(MERGE_XML) : null;
        try {
            // toFileURL turns the bundle entry into a file URL. If it fails with IOException, the
            // copy on the class path is used instead, and if that resource is missing too,
            // getResource gives null.
            return (null != url) ? FileLocator.toFileURL(url).toString()
                    : PDQPlugin.class.getClassLoader().getResource(MERGE_XML).toString();
        } catch (IOException e) {
            return PDQPlugin.class.getClassLoader().getResource(MERGE_XML).toString();
        }
    }
}
