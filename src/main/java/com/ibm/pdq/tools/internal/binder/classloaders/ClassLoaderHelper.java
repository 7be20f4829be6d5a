/*
 * Reads class bytes and resource streams out of archives nested up to three deep (a jar, a jar
 * inside a war, a jar inside a war inside an ear), and lists entry names so callers can filter out
 * bindProps, pdqxml and implementation class files. The outermost archive is opened with ZipFile
 * for random access by entry name. Each nested archive is scanned one entry at a time with a
 * ZipInputStream laid over its parent entry's stream. Class readers close everything before
 * returning and turn any IOException into ClassNotFoundException. Resource readers return an open
 * stream the caller must close, or null on any miss or failure.
 */
package com.ibm.pdq.tools.internal.binder.classloaders;

import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.ToolsLogger;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ClassLoaderHelper
{

    /**
     * Looks up className as an exact entry path in the jar, since getEntry matches whole names, so
     * a caller passes a path such as "com/x/A.class" rather than a dotted class name. The
     * ClassNotFoundException thrown for a missing entry is not an IOException, so it passes
     * through the catch below unchanged.
     */
    public static byte[] readClassBytesFromJar(String jarName, String className) throws ClassNotFoundException
    {
        byte[] bytes = null;
        try
        {
            ZipFile zipFile = new ZipFile(jarName);
            ZipEntry entry = zipFile.getEntry(className);
            if (entry == null)
            {
                zipFile.close();
                throw new ClassNotFoundException(Messages.getText("MSG_NOT_FOUND2", className, jarName));
            }
            InputStream ins = zipFile.getInputStream(entry);
            try
            {
                bytes = getBytesFromInputStream(ins);
            }
            finally
            {
                // The nested finally closes the ZipFile even when closing the entry stream throws.
                try
                {
                    ins.close();
                }
                finally
                {
                    zipFile.close();
                }
            }
        }
        catch (IOException ex)
        {
            // Any IOException from opening, reading or closing is reported as
            // ClassNotFoundException, with the original kept as its cause.
            throw new ClassNotFoundException(ex.getLocalizedMessage(), ex);
        }
        return bytes;
    }

    /**
     * Returns a stream over one resource in a jar, or null when the entry is absent or the jar
     * cannot be opened. The ZipFile cannot be closed here, because the entry stream stays readable
     * only while it is open.
     */
    public static InputStream getInputStreamForResourceInJar(String jarName, String resourceName)
    {
        InputStream ins = null;
        try
        {
            final ZipFile zipFile = new ZipFile(jarName);
            ZipEntry entry = zipFile.getEntry(resourceName);
            if (entry == null)
            {
                zipFile.close();
                return null;
            }
            // Closing the returned wrapper closes the entry stream first and then the ZipFile, so
            // the caller owns both through this one stream.
            ins = new FilterInputStream(zipFile.getInputStream(entry))
            {
                public void close() throws IOException
                {
                    try
                    {
                        super.close();
                    }
                    finally
                    {
                        zipFile.close();
                    }
                }
            };
            ToolsLogger.getLogger().log(Level.FINER, "Reading resource " + resourceName + " from jar: " + jarName); //$NON-NLS-1$ //$NON-NLS-2$
            return ins;
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    /**
     * Finds the jar in the war by name, then reads that jar's bytes as a zip stream and steps
     * through its entries until one name equals resourceName. The returned ZipInputStream is
     * positioned at that entry, so reads yield only that entry's data and end at -1 where the
     * entry ends.
     */
    public static InputStream getInputStreamForResourceInJarInsideWar(String warName, String jarName, String resourceName)
    {
        try
        {
            ZipFile zipFile = new ZipFile(warName);
            String fileName = jarName;
            ZipEntry jarEntry = zipFile.getEntry(fileName);
            if (jarEntry == null)
            {
                zipFile.close();
                return null;
            }
            InputStream jarIns = zipFile.getInputStream(jarEntry);
            ZipInputStream zipIns = new ZipInputStream(jarIns);
            try
            {
                ZipEntry resEntry;
                // The do-while stops on the first entry whose name equals resourceName; if the jar
                // ends first, both streams are closed and null is returned.
                do
                {
                    resEntry = zipIns.getNextEntry();
                    if (resEntry == null)
                    {
                        zipIns.close();
                        zipFile.close();
                        return null;
                    }
                }
                while (!resourceName.equals(resEntry.getName()));
                ToolsLogger.getLogger().log(Level.FINER, "Reading resource " + resourceName + " from jar " + jarName + " that is inside war file " + warName); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
                return zipIns;
            }
            finally
            {
                // Note: We can't close the zipIns object here as it would close all streams created from it,
                // including the one we are trying to return to the caller.
                // Instead the caller needs to make sure to close the stream it gets from us.
            }
        }
        catch (IOException ex)
        {
            // Failures and misses both come back as null, so callers cannot tell them apart.
            return null;
        }
    }

    /**
     * The ear entry for the war is found by random access. The war and the jar inside it are then
     * scanned sequentially, each with its own ZipInputStream stacked on the one before.
     */
    public static InputStream getInputStreamForResourceInJarInsideWarInsideEar(String earName, String warName, String jarName, String resourceName)
    {
        try
        {
            ZipFile zipFile = new ZipFile(earName);
            ZipEntry warEntry = zipFile.getEntry(warName);
            if (warEntry == null)
            {
                zipFile.close();
                return null;
            }
            InputStream warIns = zipFile.getInputStream(warEntry);
            ZipInputStream zipIns = new ZipInputStream(warIns);
            try
            {
                for (;;)
                {
                    ZipEntry jarEntry = zipIns.getNextEntry();
                    if (jarEntry == null)
                    {
                        zipIns.close();
                        zipFile.close();
                        return null;
                    }
                    // If the matched jar lacks the resource, the inner loop breaks and the outer
                    // scan of the war goes on with its next entry.
                    if (jarName.equals(jarEntry.getName()))
                    {
                        // found the jar file inside the war file that will contain the resource.
                        // Create new zip stream from the part of the war file that represents the jar file.
                        ZipInputStream jarZipIns = new ZipInputStream(zipIns);
                        for (;;)
                        {
                            ZipEntry resEntry = jarZipIns.getNextEntry();
                            if (resEntry == null) break;
                            if (resourceName.equals(resEntry.getName()))
                            {
                                // found the resource inside the jar file. Now return it
                                ToolsLogger.getLogger().log(Level.FINER, "Reading resource " + resourceName + " from jar " + jarName + " that is inside war file " + warName + " that is inside ear file " + earName); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$
                                // The stream is positioned at the resource entry, so reads return
                                // only its bytes.
                                return jarZipIns;
                            }
                        }
                    }
                }
            }
            finally
            {
                // Note: We can't close the zipIns object here as it would close all streams created from it,
                // including the one we are trying to return to the caller.
                // Instead the caller needs to make sure to close the stream it gets from us.
            }
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    /**
     * Copies the stream one byte at a time until read returns -1. On a ZipInputStream this stops
     * at the end of the current entry, not the whole archive. An empty stream gives a zero-length
     * array, and the input stream is left open for its owner to close.
     */
    public static byte[] getBytesFromInputStream(InputStream ins) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            for (;;)
            {
                int myByte = ins.read();
                if (myByte == -1) break;
                bos.write(myByte);
            }
            return bos.toByteArray();
        }
        finally
        {
            bos.close();
        }
    }

    /**
     * Finds the jar in the war by random access, scans the jar's entries for an exact className
     * match, and returns that entry's bytes. Each stream is closed from inner to outer before the
     * method returns or throws.
     */
    public static byte[] readClassBytesFromJarInsideWar(String warName, String jarName, String className) throws ClassNotFoundException
    {
        try
        {
            ZipFile zipFile = new ZipFile(warName);
            String fileName = jarName;
            ZipEntry jarEntry = zipFile.getEntry(fileName);
            if (jarEntry == null)
            {
                zipFile.close();
                throw new ClassNotFoundException(Messages.getText("MSG_NOT_FOUND2", jarName, warName));
            }
            InputStream jarIns = zipFile.getInputStream(jarEntry);
            try
            {
                ZipInputStream zipIns = new ZipInputStream(jarIns);
                try
                {
                    ZipEntry classEntry;
                    // The loop ends with classEntry null when the jar has no such entry, or
                    // pointing at the matching entry.
                    do
                    {
                        classEntry = zipIns.getNextEntry();
                        if (classEntry == null) break;
                    }
                    while (!className.equals(classEntry.getName()));
                    if (classEntry != null)
                    {
                        // zipIns is positioned at the matching entry, so only that class's bytes
                        // are read.
                        byte[] bytes = getBytesFromInputStream(zipIns);
                        ToolsLogger.getLogger().log(Level.FINER, "Reading class " + className + " from jar " + jarName + " that is inside war file " + warName); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
                        return bytes;
                    }
                }
                finally
                {
                    zipIns.close();
                }
            }
            finally
            {
                try
                {
                    jarIns.close();
                }
                finally
                {
                    zipFile.close();
                }
            }
        }
        catch (IOException ex)
        {
            // The missing-jar ClassNotFoundException thrown above is not an IOException, so it is
            // not rewrapped here.
            throw new ClassNotFoundException(ex.getLocalizedMessage(), ex);
        }
        // Reached only when the whole jar was scanned without a match; the finally blocks have
        // already closed every stream.
        throw new ClassNotFoundException(Messages.getText("MSG_NOT_FOUND3", className, jarName, warName));
    }

    /**
     * Same as the two-level reader with one more layer. The war is found in the ear by random
     * access, then scanned for jarName, and that jar is scanned for className.
     */
    public static byte[] readClassBytesFromJarInsideWarInsideEar(String earName, String warName, String jarName, String className)
            throws ClassNotFoundException
    {
        try
        {
            ZipFile zipFile = new ZipFile(earName);
            ZipEntry warEntry = zipFile.getEntry(warName);
            if (warEntry == null)
            {
                zipFile.close();
                throw new ClassNotFoundException(Messages.getText("MSG_NOT_FOUND2", warName, earName));
            }
            InputStream warIns = zipFile.getInputStream(warEntry);
            try
            {
                ZipInputStream zipIns = new ZipInputStream(warIns);
                try
                {
                    for (;;)
                    {
                        ZipEntry jarEntry = zipIns.getNextEntry();
                        // The war ran out of entries without a matching jar, so control falls
                        // through to the final not-found exception.
                        if (jarEntry == null) break;
                        if (jarName.equals(jarEntry.getName()))
                        {
                            // found the jar file inside the war file that will contain the class.
                            // Create new zip stream from the part of the war file that represents the jar file.
                            ZipInputStream jarZipIns = new ZipInputStream(zipIns);
                            try
                            {
                                for (;;)
                                {
                                    ZipEntry classEntry = jarZipIns.getNextEntry();
                                    if (classEntry == null) break;
                                    if (className.equals(classEntry.getName()))
                                    {
                                        // found the class inside the jar file. Now load the class bytes
                                        byte[] bytes = getBytesFromInputStream(jarZipIns);
                                        ToolsLogger.getLogger().log(Level.FINER, "Reading class " + className + " from jar " + jarName + " that is inside war file " + warName + " that is inside ear file " + earName); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$
                                        return bytes;
                                    }
                                }
                            }
                            finally
                            {
                                jarZipIns.close();
                            }
                        }
                    }
                }
                finally
                {
                    zipIns.close();
                }
            }
            finally
            {
                try
                {
                    warIns.close();
                }
                finally
                {
                    zipFile.close();
                }
            }
        }
        catch (IOException ex)
        {
            throw new ClassNotFoundException(ex.getLocalizedMessage(), ex);
        }
        // Thrown when no matching jar holding the class was found in the war.
        throw new ClassNotFoundException(Messages.getText("MSG_NOT_FOUND4", className, jarName, warName, earName));
    }

    /**
     * Lists the names of file entries in the ZipFile's enumeration order and drops names ending in
     * "/", which mark directories. For example, "META-INF/" is skipped while
     * "META-INF/MANIFEST.MF" is kept.
     */
    public static ArrayList<String> getZipEntryNames(String zipName) throws IOException
    {
        ZipFile zipFile = new ZipFile(zipName);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        ArrayList<String> list = new ArrayList<String>();
        while (entries.hasMoreElements())
        {
            String name = entries.nextElement().getName();
            if (!name.endsWith("/")) {
                list.add(name);
            }
        }
        zipFile.close();
        list.trimToSize();
        return list;
    }

    /**
     * Builds a two-level listing. Every top-level file name comes first, then, for each top-level
     * .jar or .zip, every entry inside it is appended as "outer:inner", e.g.
     * "WEB-INF/lib/x.jar:com/A.class". Unlike the top-level pass, nested names are not filtered
     * for "/", so directory entries inside nested archives appear too.
     */
    public static ArrayList<String> getWarEntryNamesBreadthFirst(String warName) throws IOException
    {

        ZipFile zipFile = new ZipFile(warName);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        ArrayList<String> list = new ArrayList<String>();
        while (entries.hasMoreElements())
        {
            String name = entries.nextElement().getName();
            if (!name.endsWith("/")) {
                list.add(name);
            }
        }

        // The loop walks a copy because list grows inside it; adding to a list while iterating
        // over it would throw ConcurrentModificationException.
        ArrayList<String> oldList = new ArrayList<String>(list);
        for (String entryName : oldList)
        {
            if (!entryName.endsWith(".jar") && !entryName.endsWith(".zip"))
            {
                continue;
            }

            ZipEntry entry = zipFile.getEntry(entryName);
            InputStream ins = zipFile.getInputStream(entry);
            try
            {

                ZipInputStream zipIns = new ZipInputStream(ins);
                try
                {
                    for (;;)
                    {
                        ZipEntry zipEntry = zipIns.getNextEntry();
                        if (zipEntry == null) break;
                        String name = zipEntry.getName();
                        list.add(entryName + ":" + name);
                    }
                }
                finally
                {
                    zipIns.close();
                }
            }
            finally
            {
                ins.close();
            }

        }
        zipFile.close();
        list.trimToSize();
        return list;
    }

    /**
     * Builds a listing up to three levels deep. First come the top-level file names, then
     * "outer:inner" names for nested .jar, .zip and .war archives. Inside a nested war, each .jar
     * or .zip entry is opened once more and its names are added as "outer:middle:inner". How deep
     * it goes depends on the outer file's own suffix, checked below.
     */
    public static ArrayList<String> getEarEntryNamesBreadthFirst(String earName) throws IOException
    {

        ZipFile zipFile = new ZipFile(earName);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        ArrayList<String> list = new ArrayList<String>();
        while (entries.hasMoreElements())
        {
            String name = entries.nextElement().getName();
            if (!name.endsWith("/")) {
                list.add(name);
            }
        }

        ArrayList<String> oldList = new ArrayList<String>(list);
        for (String entryName : oldList)
        {
            if (entryName.endsWith(".jar") || entryName.endsWith(".zip") || entryName.endsWith(".war"))
            {
                // A .jar passed in gets only its top-level names, since every nested archive is
                // logged and skipped. A .war passed in skips nested wars but still lists nested
                // jars and zips one level down.
                if (earName.endsWith(".jar"))
                {
                    ToolsLogger.getLogger().log(Level.INFO, "Ignoring nested archive " + entryName + " inside jar file " + earName);
                    continue;
                }

                if (earName.endsWith(".war") && entryName.endsWith(".war"))
                {
                    ToolsLogger.getLogger().log(Level.INFO, "Ignoring nested archive " + entryName + " inside war file " + earName);
                    continue;
                }

                ZipEntry entry = zipFile.getEntry(entryName);
                InputStream ins = zipFile.getInputStream(entry);
                try
                {
                    ZipInputStream zipIns = new ZipInputStream(ins);
                    try
                    {
                        for (;;)
                        {
                            ZipEntry zipEntry = zipIns.getNextEntry();
                            if (zipEntry == null) break;
                            String name = zipEntry.getName();
                            list.add(entryName + ":" + name);

                            if (entryName.endsWith(".war") || entryName.endsWith(".rar"))
                            {
                                if (name.endsWith(".jar") || name.endsWith(".zip"))
                                {
                                    // jarIns reads only the current nested entry's bytes; the next
                                    // zipIns.getNextEntry call moves past that entry to the
                                    // following one.
                                    ZipInputStream jarIns = new ZipInputStream(zipIns);
                                    try
                                    {
                                        for (;;)
                                        {
                                            ZipEntry jarEntry = jarIns.getNextEntry();
                                            if (jarEntry == null) break;
                                            String jarEntryName = jarEntry.getName();
                                            list.add(entryName + ":" + name + ":" + jarEntryName);
                                        }
                                    }
                                    finally
                                    {
                                        // Note: We can't close the jarIns object here as it would close the ZipEntry streams coming from it.
                                    }
                                }
                            }

                        }
                    }
                    finally
                    {
                        zipIns.close();
                    }
                }
                finally
                {
                    ins.close();
                }

            }
        }
        zipFile.close();
        list.trimToSize();
        return list;
    }

    /**
     * Keeps names ending in ".bindProps" or ".bindprops", the only two spellings matched. It works
     * equally on plain names and on the "outer:inner" names built by the listing methods.
     */
    public static ArrayList<String> findBindPropsNamesInSet(ArrayList<String> fileList) throws IOException
    {
        ArrayList<String> list = new ArrayList<String>();
        for (String name : fileList)
        {
            if (name.endsWith(".bindProps") || name.endsWith(".bindprops"))
            {
                ToolsLogger.getLogger().log(Level.FINER, "Found bindProps file: " + name);
                list.add(name);
            }
        }
        list.trimToSize();
        return list;
    }

    /**
     * Keeps names ending in ".pdqxml", with case-sensitive matching, so ".PDQXML" is not found.
     */
    public static ArrayList<String> findPDQXmlNamesInSet(ArrayList<String> fileList) throws IOException
    {
        ArrayList<String> list = new ArrayList<String>();
        for (String name : fileList)
        {
            if (name.endsWith(".pdqxml"))
            {
                ToolsLogger.getLogger().log(Level.FINER, "Found pdqxml file: " + name);
                list.add(name);
            }
        }
        list.trimToSize();
        return list;
    }

    /**
     * Keeps names ending in "Impl.class", with case-sensitive matching. For example,
     * "com/x/FooImpl.class" matches but "com/x/Fooimpl.class" does not.
     */
    public static ArrayList<String> findImplClassNamesInSet(ArrayList<String> fileList) throws IOException
    {
        ArrayList<String> list = new ArrayList<String>();
        for (String name : fileList)
        {
            if (name.endsWith("Impl.class"))
            {
                ToolsLogger.getLogger().log(Level.FINER, "Found implementation class file: " + name);
                list.add(name);
            }
        }
        list.trimToSize();
        return list;
    }
}
