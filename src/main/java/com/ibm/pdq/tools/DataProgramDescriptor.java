package com.ibm.pdq.tools;

import com.ibm.pdq.tools.internal.jdt.DataProgramDescriptorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Command-line tool that prints a description of a Pure Data Impl Class.
 **/
public class DataProgramDescriptor { 

    /**
     * Filled by parseCommandLineInput from the arguments before the first help alias; print
     * describes each entry.
     */
    private List<String>    implClassNames_    = new ArrayList<String>();

	public static void main(String[] args) throws Exception{
		// An empty argument list is rejected here, before print, so the help text is never shown
		// for it.
		if(args.length==0)
			throw new Exception("Insufficient Arguments: The name of a generated Data Interface is required.");
	
		DataProgramDescriptor dpd= new DataProgramDescriptor();
		try {
			// Exceptions from print are rethrown after their trace is printed, so a failing run
			// prints the trace twice and main still returns normally.
			dpd.print(args);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}

	/**
	 * Description of a particular Data Interface, Data Query Bean or Program is printed to stdout
	 * @param args Pure Data Impl Class names to be described, or a help argument.
	 */
	public void print(String ... args) throws Exception
	{
		/* Check if implClass is specified */
	    parseCommandLineInput(args);
		
		/* call printall */
		/* get instance */
		DataProgramDescriptorImpl dataProgramDescriptorInst = new DataProgramDescriptorImpl();
		try {
			// Stays empty when help was requested, so nothing is described in that case.
			if (0 < implClassNames_.size()) {
				for (String implClassName : implClassNames_) {
					dataProgramDescriptorInst.printall(implClassName);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} 
	}
    
    /*
     * Parse the command line input and store the class names in a List. 
     */
    private void parseCommandLineInput(String[] args) throws Exception
    {
        boolean usageError = false;
        boolean displayHelp = false;
        for (int index = 0;  index < args.length && !usageError;  index++)
        {
            // Trims in place, so the caller's array holds trimmed values afterwards.
            args[index] = args[index].trim();
            if (   args[index].equalsIgnoreCase("-help")    ||
                   args[index].equalsIgnoreCase("-?")       ||
                   args[index].equalsIgnoreCase("-h")  )
            {
                displayHelp = true;
                // Has no effect, since the loop is left by the break that follows.
                index++;
                break;
            }
            else
            {
            	// Arguments after a help alias are never collected; those before it are kept but
            	// unused.
            	implClassNames_.add(args[index]);
            }
        }
        
        if (displayHelp)
        {
            displayHelp();
            return;
        }
        
        // Reached only when no help alias was seen.
        if (implClassNames_.size() == 0)
        {
        	throw new Exception("A Pure Data Query Bean Impl class (or classes) is required.");
        }
    }
    
    private static void displayHelp()
    {
        System.out.println("Usage: DataProgramDescriptor");
        System.out.println("           <implClassNames>...");
        System.out.println("   or: DataProgramDescriptor");
        System.out.println("           -help");
        System.out.println("");
        System.out.println("where options are:");
        System.out.println("    <implClassNames>...");
        System.out.println("        One or more names of implementation classes");
        System.out.println("        to be described.");
        System.out.println("");
        System.out.println("    -help | -h | -?");
        System.out.println("        Display usage information.");
        System.out.println("");
    }

}
