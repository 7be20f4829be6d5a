/*
 * Acts as the class file transformer the agent registers. It rewrites only the Hibernate classes
 * named in hibClassesToEnhance. For those classes it hands the bytes to a lazily created
 * HibernateTransformer and caches the result per class loader and class name. A later load of the
 * same class through the same loader gets the cached bytes instead of a new transformation.
 */
package com.ibm.pdq.hibernate.autotune.javaagent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestTransformer implements ClassFileTransformer {

	/**
	 * Created on the first transform call and reused for every later class.
	 */
	private HibernateTransformer hibTransformer;

	public TestTransformer(){
		
		// Names are stored in dotted form; transform converts the JVM's slash form before the
		// lookup. The list is static, so every instance fills the same list.
		hibClassesToEnhance.add("org.hibernate.loader.Loader");
		hibClassesToEnhance.add("org.hibernate.loader.JoinWalker");
		hibClassesToEnhance.add("org.hibernate.engine.TwoPhaseLoad");
		hibClassesToEnhance.add("org.hibernate.impl.AbstractSessionImpl");
		hibClassesToEnhance.add("org.hibernate.loader.criteria.CriteriaJoinWalker");
		hibClassesToEnhance.add("org.hibernate.persister.entity.AbstractEntityPersister");
		hibClassesToEnhance.add("org.hibernate.cfg.Configuration");
		hibClassesToEnhance.add("org.hibernate.collection.PersistentList");
		hibClassesToEnhance.add("org.hibernate.ejb.Ejb3Configuration");
		
		
		
	}

	// transformed class bytes, cached per class loader and class name
	private Map<ClassLoader, Map<String, byte[]>> clsFileBuffer =new HashMap<ClassLoader, Map<String, byte[]>>();
	public static List<String> hibClassesToEnhance = new ArrayList<String>();

	/**
	 * Creates a loader's inner map on its first class. Classes from the bootstrap loader arrive
	 * with a null loader, which HashMap accepts as a key.
	 */
	private void addTransormedBytes(ClassLoader loader, String className,byte[] classfileBuffer) 
	{

		Map<String,byte[]> clsfileBufferMap = clsFileBuffer.get(loader);
		if(clsfileBufferMap==null)
		{

			clsfileBufferMap = new HashMap<String, byte[]>();
			clsfileBufferMap.put(className, classfileBuffer);
			clsFileBuffer.put(loader, clsfileBufferMap);

		}else{

			clsfileBufferMap.put(className, classfileBuffer);

		}
	}

	public byte[] transform(ClassLoader loader, String className,
			Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] classfileBuffer) throws IllegalClassFormatException {

		// The JVM passes internal names such as org/hibernate/cfg/Configuration.
		String clazz = className.replace('/', '.');

		byte[] classBytes = (byte[])null;

		if(hibClassesToEnhance.contains(clazz)){

			
			Map<String,byte[]> clsfileBufferMap = clsFileBuffer.get(loader);

			if(clsfileBufferMap!=null)
			{

				// The cache uses the slash form of the name, exactly as passed in.
				byte[] clsBuffer = clsfileBufferMap.get(className);

				if(clsBuffer!=null)
				{

					classBytes=clsBuffer;
					return classBytes;
				}
				else{
					classBytes= transform(loader, className, classfileBuffer);
					return classBytes;
				}
			}
			else{
				classBytes= transform(loader, className, classfileBuffer);
				return classBytes;
			}

		}
		// Returning null tells the instrumentation API to keep the class bytes unchanged.
		classBytes= (byte[])null;
		
		return classBytes;
	}

	/**
	 * Whatever bytes the delegate returns are cached before being returned.
	 */
	public byte[] transform(ClassLoader loader, String className,
			byte[] classfileBuffer) 
	{

		byte[] classBytes;

		if(hibTransformer!=null){
			 classBytes = hibTransformer.transorm(className, classfileBuffer);
			 addTransormedBytes(loader, className, classBytes);
		}else{
			hibTransformer=new HibernateTransformer();
			 classBytes =hibTransformer.transorm(className, classfileBuffer);
			 addTransormedBytes(loader, className, classBytes);
		}

		return classBytes;

	}

}
