package com.ibm.pdq.tools;

import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.generator.GeneratorImpl;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.Platform;

/**
 * Front-end process for the pureQuery code generator tool, run as an Eclipse
 * platform runnable.
 */
public class PDQGenerator implements IPlatformRunnable {

    /**
     * Invoke the generator with command line args in the form of individual strings.
     * 
     * @param args
     *          Array of strings that are command arguments.
     * 
     * @see org.eclipse.core.runtime.IPlatformRunnable#run(java.lang.Object)
     */
    public Object run(Object args) {
        // Hide passwords
        PureQueryUtility.hidePasswordInSystemProps();

        // Starts from the filtered runnable arguments; the password is added afterwards from the
        // raw command line.
        ArrayList<String> arguments = new ArrayList<String>();
        // The arguments passed in may have been filtered based on Headless Eclipse logic, so some or all arguments may
        // not be passed in.
        arguments.addAll(Arrays.asList((String[])args));

        // The actual command line arguments may still hold the password option.  If so, add that entry 
        // and its parameter (if there is one).
        List<String> commandLineArgs =  Arrays.asList(Platform.getCommandLineArgs());
        // Only the first occurrence of the password option is used.
        int passwordIndex = commandLineArgs.indexOf(PossibleArgs.PASSWORD.externalOptionName());
    	if(passwordIndex >= 0){   
    		arguments.add(commandLineArgs.get(passwordIndex));
    		// If the option is the last argument, it is passed without a value and the generator
    		// handles the missing value.
    		if (commandLineArgs.size() > passwordIndex +1){
    			arguments.add(commandLineArgs.get(passwordIndex +1));
    		}
    	}

        // Example: the runnable gets two filtered arguments and the raw line ends with the
        // password option and its value, giving four entries.
        String[] argArray = arguments.toArray(new String[arguments.size()]);

        generate(argArray);
        // Always reports EXIT_OK; the generator's own result code is dropped.
        return IPlatformRunnable.EXIT_OK;
    }

    /**
     * Invoke the generator with args in the form of an array of strings.
     * 
     * @param arguments
     *          Array of strings that are command arguments.
     */
    protected void generate(String[] arguments) {
        // No connection is supplied, so the generator must get one from its arguments.
        GeneratorImpl implementation = new GeneratorImpl(new PrintWriter(System.out, true),
        	(java.sql.Connection) null);
        implementation.mainImpl(arguments);
    }
}
