/*
 * A class loader over one archive that maps class and resource names to archive entries, where an
 * entry nested in a war or a jar-in-war is written as colon-separated parts. The constructor
 * indexes the entries, so every later lookup reads the filled map. Class and resource lookups go
 * to the parent first and then to the mapped entry, whose bytes ClassLoaderHelper reads according
 * to the number of colons. User classes tied to pdq handler types are defined as a renamed copy of
 * DummyHandler instead of their real bytes. A reserved resource name returns generated bindProps
 * text, and findResource hands out pdqbind: URLs that read back through this loader.
 */
package com.ibm.pdq.tools.internal.binder.classloaders;

import com.ibm.pdq.runtime.generator.BaseCallHandler;
import com.ibm.pdq.runtime.generator.BaseGeneratorCallHandler;
import com.ibm.pdq.runtime.generator.BaseRowHandler;
import com.ibm.pdq.runtime.generator.ParameterHandler;
import com.ibm.pdq.runtime.handlers.BatchHandler;
import com.ibm.pdq.runtime.handlers.CallHandler;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.ToolsLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.generic.ClassGen;

@SuppressWarnings("deprecation")
public class ArchiveClassLoader extends ClassLoader
{
	/**
	 * Archive path passed to every ClassLoaderHelper read and shown in the not-found message.
	 */
	String archiveName_;
	
	/**
	 * Keys are dotted class names without ".class", or resource names; values are the full
	 * colon-prefixed entry names. A later entry with the same key replaces an earlier one.
	 */
	Hashtable<String,String> classToFileNameMap = new Hashtable<String,String>(); 
	/**
	 * Full entry list from indexing, scanned later when bindProps content is generated.
	 */
	ArrayList<String> zipEntries = new ArrayList<String>();
	
	public ArchiveClassLoader(String earName, ClassLoader parentCL) throws IOException
	{
		super(parentCL);
		
		archiveName_ = earName;

		// Must run in the constructor: loadClass and loadResourceAsStream only consult the map
		// this fills.
		indexContents();
	}
	
	/**
	 * Skips directory entries and the .war/.jar container entries themselves, keeping only their
	 * contents. Each remaining name loses up to two container prefixes before being mapped under
	 * its original name.
	 */
	protected void indexContents() throws IOException
	{
		ArrayList<String> entries;
		String name, origName;
		int colonIndex;
		
		entries = ClassLoaderHelper.getEarEntryNamesBreadthFirst(archiveName_);
		zipEntries = entries;
		
		ToolsLogger.getLogger().log(Level.FINER, "Entry count: " + entries.size());
		for (String originalName: entries)
		{
			name = origName = originalName;

			// not of interest
			if (origName.endsWith("/") || origName.endsWith(".war") || origName.endsWith(".jar"))
				continue;
			ToolsLogger.getLogger().log(Level.FINER, "Archive Entry: " + originalName);

			// Example: "app.war:WEB-INF/lib/x.jar:com/a/B.class" becomes
			// "WEB-INF/lib/x.jar:com/a/B.class" after the first cut, then "com/a/B.class" after
			// the second.
			colonIndex = origName.indexOf(':');
			if (colonIndex > -1)
			{
				name = origName.substring(colonIndex + 1);
				colonIndex = name.indexOf(':');
				
				if (colonIndex > -1)
				{
					name = name.substring(colonIndex + 1);

					mapClassNameToOriginalName(originalName, name);
				}
				else
				{
					mapClassNameToOriginalName(originalName, name);
				}
			}
			else
			{
				mapClassNameToOriginalName(originalName, name);
			}
		}

		ToolsLogger.getLogger().log(Level.FINER, "Map size: " + classToFileNameMap.size());
	}

	final private static String dotClass = ".class";
	final private static String webinf = "WEB-INF/";
	final private static String webinfClasses = "WEB-INF/classes/";

	/**
	 * The prefix test ignores case, while the cut length comes from the constants, which have the
	 * same length as the lowercase literals. The "web-inf/classes/" branch is tested first, so
	 * only other WEB-INF entries reach the shorter prefix branch.
	 */
	private void mapClassNameToOriginalName(String originalName, String zipEntryName)
	{
		String key;
		
		if (zipEntryName.toLowerCase().startsWith("web-inf/classes/"))
		{
			if (zipEntryName.endsWith(dotClass))
			{
				// Example: "WEB-INF/classes/com/a/B.class" is cut to "com/a/B" and stored as
				// "com.a.B".
				key = zipEntryName.substring(webinfClasses.length(), zipEntryName.length() - dotClass.length());
				key = key.replace('/', '.');
				classToFileNameMap.put(key, originalName);
				ToolsLogger.getLogger().log(Level.FINEST, "Map class: " + key + " => " + originalName);
			} 
			else
			{
				// put versions of resource name
				key = zipEntryName.substring(webinfClasses.length(), zipEntryName.length());
				classToFileNameMap.put(key, originalName);
				ToolsLogger.getLogger().log(Level.FINEST, "Map resource: " + key + " => " + originalName);

				classToFileNameMap.put(zipEntryName, originalName);
				if ( ! key.equals(zipEntryName))
					ToolsLogger.getLogger().log(Level.FINEST, "Map resource: " + zipEntryName + " => " + originalName);


				classToFileNameMap.put(originalName, originalName);
				if ( ! originalName.equals(zipEntryName))
					ToolsLogger.getLogger().log(Level.FINEST, "Map resource: " + originalName + " => " + originalName);
			}
		}
		else if (zipEntryName.toLowerCase().startsWith("web-inf/"))
		{
			if (zipEntryName.endsWith(dotClass))
			{
				// Example: "WEB-INF/com/a/B.class" is stored as "com.a.B".
				key = zipEntryName.substring(webinf.length(), zipEntryName.length() - dotClass.length());
				key = key.replace('/', '.');
				classToFileNameMap.put(key, originalName);
				ToolsLogger.getLogger().log(Level.FINEST, "Map class: " + key + " => " + originalName);
			} 
			else
			{
				// put versions of resource name
				key = zipEntryName.substring(webinf.length(), zipEntryName.length());
				classToFileNameMap.put(key, originalName);
				ToolsLogger.getLogger().log(Level.FINEST, "Map resource: " + key + " => " + originalName);

				classToFileNameMap.put(zipEntryName, originalName);
				if ( ! key.equals(zipEntryName))
					ToolsLogger.getLogger().log(Level.FINEST, "Map resource: " + zipEntryName + " => " + originalName);
				
				classToFileNameMap.put(originalName, originalName);
				if ( ! originalName.equals(zipEntryName))
					ToolsLogger.getLogger().log(Level.FINEST, "Map resource: " + originalName + " => " + originalName);
			}
		}
		else
		{
			// no prefix
			if (zipEntryName.endsWith(dotClass))
			{
				key = zipEntryName.substring(0, zipEntryName.length() - dotClass.length());
				key = key.replace('/', '.');
				classToFileNameMap.put(key, originalName);
				ToolsLogger.getLogger().log(Level.FINEST, "Map class: " + key + " => " + originalName);
			}
			else
			{
				classToFileNameMap.put(zipEntryName, originalName);
				ToolsLogger.getLogger().log(Level.FINEST, "Map resource: " + zipEntryName + " => " + originalName);

				classToFileNameMap.put(originalName, originalName);
				if ( ! originalName.equals(zipEntryName))
					ToolsLogger.getLogger().log(Level.FINEST, "Map resource: " + originalName + " => " + originalName);
			}
		}		
	}

	/** 
	 * try parent classloader first
	 */
	@Override
	protected synchronized Class<?> loadClass(String className, boolean resolveClass) throws ClassNotFoundException 
	{
		// A class this loader already defined, including a dummy, is returned again without
		// re-reading the archive.
		Class clazz = findLoadedClass(className);

		if (clazz == null)
		{
		
			try
			{
				// Parent-first: a class the parent can load never comes from the archive. A
				// NoClassDefFoundError from the parent also falls through to the archive lookup.
				clazz = getParent().loadClass(className);
				if (resolveClass)
					resolveClass(clazz);
				return clazz;
			}
			catch (ClassNotFoundException ex)
			{
				// ignore, the class is looked up in the archive below
			}
			catch (NoClassDefFoundError ex)
			{
				// ignore
			}
			
			ToolsLogger.getLogger().log(Level.FINER, "Binder loading class: " + className);
					
			String fileName;
			// Lookup uses the dotted name, matching the keys built for ".class" entries.
			fileName = classToFileNameMap.get(className);
			if (fileName == null)
				throw new ClassNotFoundException(Messages.getText("MSG_NOT_FOUND2", new Object[] { className, archiveName_ }));	
					
			byte[] bytes = null;
			
			// bare jar
			int colonIndex = fileName.indexOf(':');
			if (colonIndex == -1)
			{
				// bare
				bytes = ClassLoaderHelper.readClassBytesFromJar(archiveName_, fileName);
				// A non-null dummy replaces the real class; null means the real bytes are defined.
				clazz = getFakeClass(bytes, className);
				
				if (clazz == null)
					clazz = defineClass(className, bytes, 0, bytes.length);
			}
			else
			{
				String warName = fileName.substring(0, colonIndex);
				String entryName = fileName.substring(colonIndex + 1);
				
				// war+jar
				colonIndex	= entryName.indexOf(':');			
				if (colonIndex == -1)
				{
					// no jar, just war
					bytes = ClassLoaderHelper.readClassBytesFromJarInsideWar(archiveName_, warName, entryName);
					clazz = getFakeClass(bytes, className);
					
					if (clazz == null)
						clazz = defineClass(className, bytes, 0, bytes.length);				
				}				
				else
				{
					String jarName = entryName.substring(0, colonIndex);
					entryName = entryName.substring(colonIndex + 1);
					
					bytes = ClassLoaderHelper.readClassBytesFromJarInsideWarInsideEar(archiveName_, warName, jarName, entryName);
					clazz = getFakeClass(bytes, className);

					if (clazz == null)
						clazz = defineClass(className, bytes, 0, bytes.length);
				}
			}
		}

		if (resolveClass)
		{
			ToolsLogger.getLogger().log(Level.FINEST, "Resolving class: " + className);
			resolveClass(clazz);
		}
		
		ToolsLogger.getLogger().log(Level.FINEST, "Binder loaded class: " + className);

		return clazz;
	}

	/**
	 * getFakeClassBCEL only distinguishes NONE from the other values; every other value selects
	 * the same DummyHandler template.
	 */
	private enum TypesToFake { NONE, PARAM_HANDLER, GEN_PARAM_HANDLER, ROW_HANDLER, CALL_HANDLER, CALL_HANDLER_W_PARAM, RESULT_HANDLER, BATCH_HANDLER }

	/**
	 * Every failure of the dummy attempt, including the ClassNotFoundException wrappers, is logged
	 * and turned into null, so loadClass falls back to defining the real bytes.
	 */
	private Class getFakeClass(byte[] bytes, String className) throws ClassNotFoundException 
	{
		try
		{
			return getFakeClassBCEL(bytes, className);
		}
		catch (NoClassDefFoundError ex)
		{
			ToolsLogger.getLogger().log(Level.FINEST, "Unable produce dummy user class due to NoClassDefFoundError. Will load actual user class. This may pull in excessive amount of dependencies.", ex);
		}
		catch (Exception ex)
		{
			ToolsLogger.getLogger().log(Level.FINEST, "Unable produce dummy user class due to unknown error. Will load actual user class. This may pull in excessive amount of dependencies.", ex);
		}
		return null;
	}
	
	/**
	 * Returns null for com.ibm classes, interfaces, direct BaseData subclasses, classes unrelated
	 * to the handler types, and when the template is missing. Otherwise it defines DummyHandler's
	 * body under the requested name.
	 */
	private Class getFakeClassBCEL(byte[] bytes, String className) throws ClassNotFoundException
	{
		try
		{
			// don't bother making a dummy for pdq's own classes
			if (className.startsWith("com.ibm"))
				return null;
			
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			
			// BCEL is given the slash form of the class file name, e.g. "com/a/B.class" for
			// "com.a.B".
			ClassParser cp = new ClassParser(bis, className.replace('.', '/') + ".class");
			JavaClass jc = cp.parse();
			if (jc.isInterface())
				return null;
			
			if (jc.getSuperclassName().equals("com.ibm.pdq.runtime.generator.BaseData"))
				return null;
			
			TypesToFake type = getInterfaceToFake(jc);
			if (type == null || type == TypesToFake.NONE)
				return null;

			InputStream ins = null;
			String fakeName = null;
			
			if (type != null && type != TypesToFake.NONE)
			{
				// The template class file is read from the parent loader, not from the archive.
				ins = getParent().getResourceAsStream("com/ibm/pdq/tools/internal/binder/classloaders/DummyHandler.class");
				fakeName = "com/ibm/pdq/tools/internal/binder/classloaders/DummyHandler.class";
			} 
			
			if (ins == null)
				return null;
			
			bytes = ClassLoaderHelper.getBytesFromInputStream(ins);
			ins.close();
			
			bis = new ByteArrayInputStream(bytes);
			
			cp = new ClassParser(bis, fakeName);
			jc = cp.parse();
			
			// rename the dummy handler to the requested class name
			ClassGen cg = new ClassGen(jc);
			// Renaming makes the template's bytes declare className, which defineClass requires to
			// match the name it is given.
			cg.setClassName(className);
			jc = cg.getJavaClass();
			bytes = jc.getBytes();
			
			ToolsLogger.getLogger().log(Level.FINEST, "Return dummy class: " + className);
			// Once defined, findLoadedClass returns this dummy for the name on later calls.
			return defineClass(className, bytes, 0, bytes.length);
		}
		catch (IOException ex)
		{
			ToolsLogger.getLogger().log(Level.FINEST, "Error faking class", ex);
			throw new ClassNotFoundException(className, ex);
		}
		catch (Exception ex)
		{
			ToolsLogger.getLogger().log(Level.FINEST, "Error faking class", ex);
			throw new ClassNotFoundException(className, ex);
		}
	}

	
	/**
	 * Interface names are checked in declaration order, and the first one matching any handler
	 * type decides. Only if none matches are three pdq base classes compared against the direct
	 * superclass, after which the search climbs the superclass chain. Example: X extends user
	 * class Y, and Y implements RowHandler, giving ROW_HANDLER.
	 */
	private TypesToFake getInterfaceToFake(JavaClass jc) throws IOException
	{
		TypesToFake type = TypesToFake.NONE;
		
		String[] interfaces = jc.getInterfaceNames();

		for (String intName: interfaces)
		{
			if (ParameterHandler.class.getName().equals(intName))
			{
				type = TypesToFake.GEN_PARAM_HANDLER;
				break;
			}

			if (com.ibm.pdq.runtime.handlers.ParameterHandler.class.getName().equals(intName))
			{
				type = TypesToFake.PARAM_HANDLER;
				break;
			}

			if (RowHandler.class.getName().equals(intName))
			{
				type = TypesToFake.ROW_HANDLER;
				break;
			}

			if (BatchHandler.class.getName().equals(intName))
			{
				type = TypesToFake.BATCH_HANDLER;
				break;
			}

			if (ResultHandler.class.getName().equals(intName))
			{
				type = TypesToFake.RESULT_HANDLER;
				break;
			}

			if (CallHandler.class.getName().equals(intName))
			{
				type = TypesToFake.CALL_HANDLER;
				break;
			}

			if (CallHandlerWithParameters.class.getName().equals(intName))
			{
				type = TypesToFake.CALL_HANDLER_W_PARAM;
				break;
			}
		}

		String superName = jc.getSuperclassName();
		if (type == TypesToFake.NONE)
		{
			if (superName.equals(BaseGeneratorCallHandler.class.getName()))
				type = TypesToFake.CALL_HANDLER_W_PARAM;
			else if (superName.equals(BaseRowHandler.class.getName()))
				type = TypesToFake.ROW_HANDLER;
			else if (superName.equals(BaseCallHandler.class.getName()))
				type = TypesToFake.CALL_HANDLER;
		}

		// The climb stops at java.lang.Object here, or at a com.ibm superclass in
		// getSuperclassInterfaceToFake.
		if (type == TypesToFake.NONE)
			if ( ! "java.lang.Object".equals(superName))
				type = getSuperclassInterfaceToFake(superName);
		
		return type;
	}

	/**
	 * Reads the superclass file through this loader's resource lookup, parent first and then the
	 * archive, and repeats the interface check on it. Any error propagates to getFakeClassBCEL, so
	 * the real class is loaded.
	 */
	private TypesToFake getSuperclassInterfaceToFake(String superClassName) throws IOException
	{
		// don't bother making a dummy for pdq's own classes
		if (superClassName.startsWith("com.ibm"))
			return TypesToFake.NONE;
		
		superClassName = superClassName.replace('.', '/') + ".class";
		InputStream classAsStream = getResourceAsStream(superClassName);
		byte[] classBytes = ClassLoaderHelper.getBytesFromInputStream(classAsStream);
		ByteArrayInputStream bis = new ByteArrayInputStream(classBytes);
		
		ClassParser cp = new ClassParser(bis, superClassName);
		JavaClass jc = cp.parse();
		return getInterfaceToFake(jc);
	}

	@Override
	public InputStream getResourceAsStream(String resName)
	{
		// Parent first; the archive is consulted only when the parent returns null.
		InputStream ins = getParent().getResourceAsStream(resName);
		if (ins == null)
		{
			ToolsLogger.getLogger().log(Level.FINER, "ArchiveClassLoader::getResourceAsStream: "+resName);
			ins = loadResourceAsStream(resName);
		}
		
		if (ins != null)
			ToolsLogger.getLogger().log(Level.FINER, "ArchiveClassLoader::getResourceAsStream returns: NOT null");
		else
			ToolsLogger.getLogger().log(Level.FINER, "ArchiveClassLoader::getResourceAsStream returns: null");

		
		return ins;
	}

	/** Special resource name that signals a bindProps file with auto-detected contents should be returned
	 */
	public static final String FAKE_BIND_PROPS_NAME = "~!AUTO_DETECTED_BIND_PROPS_CONTENTS!~";

	/**
	 * Normalizes the name before the map lookup: a leading slash is dropped from .bindProps names,
	 * and ".class" paths become dotted class keys. For example, "WEB-INF/classes/com/a/B.class"
	 * becomes "com.a.B".
	 */
	public InputStream loadResourceAsStream(String resName) 
	{
		String fileName, warName, entryName, jarName;
		int colonIndex;
		InputStream ins = null;

		try
		{
			// Generated content is returned without any real bindProps text, because an empty
			// string is passed.
			if (resName.equals(FAKE_BIND_PROPS_NAME))
				return getFakeBindPropsWithAutoDetectedContents("");

			if (resName.endsWith(".bindProps") && resName.startsWith("/"))
				resName = resName.substring(1);

			if (resName.endsWith(dotClass))
			{
				String className = resName.substring(0, resName.length() - dotClass.length());
				if (className.toLowerCase().startsWith("web-inf/classes/"))
					className = className.substring("web-inf/classes/".length());
				resName = className.replace('/', '.');
			}

			fileName = classToFileNameMap.get(resName);
			
			if (fileName == null)
				return null;
			
			// bare jar
			colonIndex = fileName.indexOf(':');
			if (colonIndex == -1)
			{
				// bare
				ins = ClassLoaderHelper.getInputStreamForResourceInJar(archiveName_, fileName);
			}
			else
			{
				warName = fileName.substring(0, colonIndex);
				entryName = fileName.substring(colonIndex + 1);
				
				// war+jar
				colonIndex	= entryName.indexOf(':');			
				if (colonIndex == -1)
				{
					// no jar, just war
					ins = ClassLoaderHelper.getInputStreamForResourceInJarInsideWar(archiveName_, warName, entryName);
				}				
				else
				{
					jarName = entryName.substring(0, colonIndex);
					entryName = entryName.substring(colonIndex + 1);
					
					ins = ClassLoaderHelper.getInputStreamForResourceInJarInsideWarInsideEar(archiveName_, warName, jarName, entryName);
				}
			}
			return ins;
		}
		catch (NoClassDefFoundError e)
		{
			// NoClassDefFoundError is rethrown after logging; every other Throwable is logged and
			// yields null.
			ToolsLogger.getLogger().log(Level.FINE, e.getMessage(), e);
			throw e;
		}
		catch (Throwable t)
		{
			ToolsLogger.getLogger().log(Level.FINE, t.getMessage(), t);
			return null;
		}
	}
	
	
	// builds bindProps content from the generated implementation classes and pdqxml files in the archive
	private InputStream getFakeBindPropsWithAutoDetectedContents(String realBindPropsContent)
	{
		try
		{
			StringBuilder fakeBindProps = new StringBuilder();
			for (String el: zipEntries)
			{
				// candidate generated implementation classes
				if (el.endsWith("Impl.class"))
				{
					addImplToFakeBindProps(el, fakeBindProps);
				}
				else if (el.endsWith(".pdqxml"))
				{
					addPdqXmlToFakeBindProps(el, fakeBindProps);
				}
			}
			
			if (realBindPropsContent != null && realBindPropsContent.length() > 0)
				realBindPropsContent = realBindPropsContent + "\n";
			String contents = realBindPropsContent + fakeBindProps.toString();
			fakeBindProps = null;
		
			byte[] bytes;
		
			bytes = contents.getBytes("UTF-8");
		
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

			return bis;
		}
		catch (UnsupportedEncodingException ex)
		{
			ToolsLogger.getLogger().log(Level.FINEST, "Error creating auto detected bindProps content: " + ex.getMessage());
		}
		catch (IOException ex)
		{
			ToolsLogger.getLogger().log(Level.FINEST, "Error creating auto detected bindProps content: " + ex.getMessage());
		}
		return null;
	}

	/**
	 * Keeps the part after the last colon, e.g. "app.war:WEB-INF/classes/com/a/FooImpl.class"
	 * becomes "WEB-INF/classes/com/a/FooImpl.class". loadResourceAsStream then turns that into the
	 * key "com.a.FooImpl". Classes in the internal repository sql package are skipped.
	 */
	private void addImplToFakeBindProps(String el, StringBuilder fakeBindPropsContent) throws IOException
	{
		int index = el.lastIndexOf(':');
		el = el.substring(index+1);
		
		InputStream ins = loadResourceAsStream(el);
		byte[] bytes = ClassLoaderHelper.getBytesFromInputStream(ins);
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ClassParser cp = new ClassParser(bis, el);
		JavaClass jc = cp.parse();

		String className = jc.getClassName();
		if (className.startsWith("com.ibm.pdq.runtime.internal.repository.sql."))
			return;

		String baseClassName = jc.getSuperclassName();
		if ("com.ibm.pdq.runtime.generator.BaseData".equals(baseClassName))
		{
			className = jc.getClassName();
			// Example: "com.a.FooImpl" yields "com.a.Foo", written as the line "com.a.Foo=".
			String interfaceName = className.substring(0, className.length() - "Impl".length());
			ToolsLogger.getLogger().log(Level.FINEST, "Auto detected class to bind: " + className);
			ToolsLogger.getLogger().log(Level.FINEST, "Adding interface to bind: " + interfaceName);
			fakeBindPropsContent.append(interfaceName + "=\n");
		}
	}

	private void addPdqXmlToFakeBindProps(String el, StringBuilder fakeBindPropsContent)
	{
		// Example: "app.war:WEB-INF/classes/q.pdqxml" adds the line "WEB-INF/classes/q.pdqxml=".
		int index = el.lastIndexOf(':');
		el = el.substring(index+1);

		fakeBindPropsContent.append(el + "=\n");
	}

	@Override
	protected Class<?> findClass(String className) throws ClassNotFoundException
	{
		ToolsLogger.getLogger().log(Level.FINER, "ArchiveClassLoader::findClass("+className+")");
		// Only logs; the base ClassLoader.findClass throws ClassNotFoundException.
		return super.findClass(className);
	}


	@Override
	protected Enumeration<URL> findResources(String resName) throws IOException
	{
		ToolsLogger.getLogger().log(Level.FINER, "ArchiveClassLoader::findResources("+resName+")");
		// A mapped name yields a one-element enumeration; otherwise the base lookup is used.
		URL url = findResource(resName);
		if (url != null)
		{
			Vector<URL> list = new Vector<URL>();
			list.add(url);
			return list.elements();
		}

		return super.findResources(resName);
	}

	@Override
	protected URL findResource(String resName) 
	{
		ToolsLogger.getLogger().log(Level.FINEST, "ArchiveClassLoader::findResource("+resName+")");
		// Only exact map keys get an archive URL. Reading the pdqbind: URL goes back through the
		// handler bound to this loader.
		if (classToFileNameMap.containsKey(resName))
		{
			try
			{
				// The custom "pdqbind:" scheme names a resource of this archive; its handler opens
				// the resource through this loader.
				URL url = new URL(null, "pdqbind:" + resName, new sun.net.www.protocol.pdqbind.Handler(this));
				return url;
			}
			catch (MalformedURLException ex)
			{
				// A malformed URL is printed and the base lookup is used instead.
				ex.printStackTrace();
			}
		}
		return super.findResource(resName);
	}

	@Override
	public URL getResource(String resName)
	{
		ToolsLogger.getLogger().log(Level.FINEST, "ArchiveClassLoader::getResource("+resName+")");
		// Only logs; the base ClassLoader.getResource asks the parent before calling findResource.
		return super.getResource(resName);
	}

	@Override
	public Enumeration<URL> getResources(String resName) throws IOException
	{
		ToolsLogger.getLogger().log(Level.FINEST, "ArchiveClassLoader::getResources("+resName+")");
		return super.getResources(resName);
	}

	
	
}
