package com.ibm.pdq.hibernate.autotune.javaagent;

import java.lang.instrument.Instrumentation;

public class EnhancerAgent {
    private static Instrumentation _inst = null;	
    private static CfgParser cfgparser;
    private static PersistenceXmlParser persistenceXmlParser;

    /**
     * JVM hook to statically load the javaagent at startup.
     *
     * After the Java Virtual Machine (JVM) has initialized, the premain method
     * will be called. Then the real application main method will be called.
     */
    public static void premain(String agentArgs, Instrumentation inst) {

        // Every class loaded after this point passes through TestTransformer.
        _inst = inst;
        _inst.addTransformer(new TestTransformer());

    }

    /**
     * Programmatic hook to retrieve the instrumentation instance.
     *
     * Note that this method could return null.
     */
    public static Instrumentation getInstrumentation() {
        return _inst;
    }   
    
    /**
     * Lazy, unsynchronized creation: two threads calling at once may each build a parser, and the
     * last one stored is kept.
     */
    public static CfgParser getCfgParser()
    {
    	if(cfgparser==null){
    		cfgparser = new CfgParser();
    	return cfgparser;
    }else{
		return cfgparser;
    }
    }
    
    
    /**
     * Same lazy pattern as getCfgParser; the constructor reads persistence.xml and
     * hibernate.properties as a side effect.
     */
    public static PersistenceXmlParser getPersistenceXmlParser()
    {
    	if(persistenceXmlParser==null){
    		persistenceXmlParser= new PersistenceXmlParser();
    	return persistenceXmlParser;
    }else{
		return persistenceXmlParser;
    }
    }
    
}
