package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.tools.internal.jdt.MethodStyleStaticBinder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/** 
 * Static Binder for a Pure/Flex Data Implementation class.
 */

public class StaticBinder
{
	/**
	 * Selects the wording of error messages: argument names for the command line, property names
	 * for the bind entry points.
	 */
	private enum SourceOfProperties
	{
		SPECIFIED_AS_PROPERTIES,
		SPECIFIED_AS_COMMAND_LINE_ARGS;
	}
	
	/**
	 * Declaration order matters: validation and the usage text walk values() in this order.
	 * CLASSNAME has an empty argument name and is matched by position, not by name.
	 */
	private enum PossibleArgs
	{
		URL             ("url",          "-url",         true,  false,  "URL",               "expects a DB2 JCC T4 URL to use to connect to the target database.  "),
		USER            ("user",         "-user",        true,  false,  "username",          "expects a database username to be used to connect to the database.  "),
		PASSWORD        ("password",     "-password",    true,  false,  "password",          "expects the password for the database username that will be used to connect to the database.  "),
		BIND_OPTIONS    ("bindOptions",  "-bindoptions", false, false,  "bindOptions",       "expects the options to be used for the bind in a quoted, space-delimited String.  "),
		CLASSNAME       ("implClassnames",  "",             true,  true,   "implClassname",     "The name of one implementation class must be specified for the bind.  ");
		

		private final String   propName;
		private final String   argName;
		private final boolean  required;
		private final boolean  classname;
		private final String   usageDesc;
		private final String   errorMsg;

		PossibleArgs( String              propName_, 
				      String              argName_, 
		              boolean             required_,
		              boolean             classname_,
                      String              usageDesc_, 
                      String              errorMsg_)
		{
			propName      = propName_;
			argName       = argName_;
			required      = required_;
			classname     = classname_;
			usageDesc     = usageDesc_;
			errorMsg      = errorMsg_;
		}
		
		public String propertyName()     { return propName; }
		
		public String argumentName()     { return argName; }
		
		public boolean isRequired()      { return required; }
		
		public boolean isClassname()      { return classname; }
		
		public String valuePlaceholder() { return "<" + usageDesc + ">"; }
		
		/**
		 * Gives "<implClassname>" for the class name, "-url <URL>" for a required option and
		 * "[-bindoptions <bindOptions>]" for an optional one.
		 */
		public String usageDescription()
		{
			String value = "<" + usageDesc + ">";
			String returnValue;
			if (classname)
			{
				returnValue = value;
			}
			else
			{
				String argAndValue = argName + " " + value;
				if (!required)
				{
					returnValue = "[" + argAndValue + "]";
				}
				else
				{
				    returnValue = argAndValue;
				}
			}
			
			return returnValue;
		}
		
		public String errorMessage(SourceOfProperties sourceOfProperties)
		{
			if (SourceOfProperties.SPECIFIED_AS_COMMAND_LINE_ARGS == sourceOfProperties)
			{
				String temp = errorMessageCommandLineArgs();
				return temp;
			}
			
			return errorMessageProperties();
		}
		
		/**
		 * Returns the error message for a required argument or property that is missing.
		 */
		public String errorMesssageMissingRequired(SourceOfProperties sourceOfProperties)
		{
			if (!classname)
			{
				if (SourceOfProperties.SPECIFIED_AS_COMMAND_LINE_ARGS == sourceOfProperties)
				{
				    return "The argument '" + argName + "' is required.  " + errorMessageCommandLineArgs();
				}
				else
				{
					return "The property '" + propName + "' is required.  " + "'" + propName + "' " + errorMsg;
				}
			}
			else
			{
				return errorMsg;
			}
		}
		
		private String errorMessageCommandLineArgs()
		{
			if (!classname)
			{
				return "'" + argName + "' " + errorMsg;
			}
			else
			{
				return errorMsg;
			}
		}
		
		private String errorMessageProperties()
		{
			if (!classname)
			{
				return "The property '" + propName + "' " + errorMsg;
			}
			else
			{
				return errorMsg;
			}
		}
	}
	
	private enum Help
	{
		ARGS("-help", "-h", "-?");

		/**
		 * The first alias is the one named in "Specify ... for usage" hints.
		 */
		private final String[] aliases;

		Help(String ... arguments)
		{
			aliases = arguments;
		}
		
		public String defaultArgumentName() { return aliases[0];                 }
		
		public boolean isHelpRequest(String arg)
		{
			for (int ii = 0; ii < aliases.length; ii++)
			{
				if (aliases[ii].equalsIgnoreCase(arg))
				{
					return true;
				}
			}
			return false;
		}
		
		public String usageDescription()
		{
			StringBuffer sb = new StringBuffer("[");
			for (int ii = 0; ii < aliases.length - 1; ii++)
			{
				sb.append(aliases[ii] + " | ");
			}
			sb.append(aliases[aliases.length - 1] + "]");
			return sb.toString();
		}

	}
	
	/**
	 * Static state shared by every call, whether from main or from bind; bind_ clears it before
	 * validating, so errors from one bind are not reported by a later one.
	 */
	private static boolean commandLineArgumentErrorsFoundOtherThanUnexpectedArgument = false;
	private static StringBuffer commandLineArgumentErrorMessages = new StringBuffer();
	/**
	 * An argument starting with this character is taken as an option name, never as a value,
	 * except after -bindoptions.
	 */
	private static final char argumentFirstCharacter = '-';
	private static boolean helpMessageRequested = false;
	
    
    /**
     * Obtain the properties from the command line arguments and call the method-style entry point.
     * 
     * @param args command line arguments
     */
	public static void main(String [] args) 
    {
		Properties properties = new Properties();
		List<String> classnamesList = new ArrayList<String>();

		obtainPropertiesAndClassnamesFromCommandLineArgs(args, properties, classnamesList);
		String[] classnames = classnamesList.toArray(new String[classnamesList.size()]);
		
		// Help takes precedence over every recorded error.
		if (helpMessageRequested)
		{
			displayHelp();
		}
		else
		{
			// Unknown arguments alone do not stop the bind; they are printed as warnings and the
			// bind proceeds.
			if (commandLineArgumentErrorsFoundOtherThanUnexpectedArgument())
			{
				printErrorsForFailure(properties, true, null);
			}
			else
			{
		        printCommandLineErrorMessages(true);

				try
				{
					// Goes through bind_, which clears the recorded errors and validates
					// again.
					bind(properties, classnames);
				}
				catch (Exception e)
				{
					printErrorsForFailure(properties, false, e);
				}
			}
		}
	}
	

	/**
	 * Entry point for a running program to do a bind.  Binds with a null Connection and a null ClassLoader.
	 * 
	 * @param props The Properties for the bind.
	 * @param classnames The name of one implementation class must be specified for the bind.
	 */
	public static void bind(Properties props, String ... classnames)
	{
		bind_(props, null, null, classnames);
	}


	/**
	 * Entry point for a running program to do a bind.  Binds with a null Connection.
	 * 
	 * @param props The Properties for the bind.
	 * @param classLoader The ClassLoader used to obtain Classes and other resources.
	 * @param classnames The name of one implementation class must be specified for the bind.
	 */
	public static void bind(Properties props, ClassLoader classLoader, String ... classnames)
	{
		bind_(props, null, classLoader, classnames);
	}


	/**
	 * Entry point for a running program to do a bind.
	 * 
	 * @param props The Properties for the bind.
	 * @param conn The Database Connection to be used by the binder.  An unchecked Exception will occur if this is null.
	 * @param classLoader The ClassLoader used to obtain Classes and other resources.
	 * @param classnames The name of one implementation class must be specified for the bind.
	 */
	public static void bind(Properties props, Connection conn, ClassLoader classLoader, String ... classnames)
	{
		// Rejected here because the null Connection case is reached through the other overloads.
		if (conn == null)
		{
			throw new DataRuntimeException("The connection cannot be null.");
		}
		
		bind_(props, conn, classLoader, classnames);
	}


	/**
	 * Entry point for a running program to do a bind.
	 * 
	 * @param properties The Properties for the bind.
	 * @param conn The Database Connection to be used by the binder.  The value can be null.
	 * @param classLoader The ClassLoader used to obtain Classes and other resources.
	 * @param classnames The name of one implementation class must be specified for the bind.
	 */
	private static void bind_(Properties properties, Connection conn, ClassLoader classLoader, String ... classnames)
	{
		// Validation always runs before MethodStyleStaticBinder, so a missing URL or an unloadable
		// class fails with a DataRuntimeException listing every error found.
		synchronized (StaticBinder.class)
		{
			commandLineArgumentErrorsFoundOtherThanUnexpectedArgument = false;
			commandLineArgumentErrorMessages.setLength(0);
			findErrorsInPropertiesOrClassnames(properties, classnames, SourceOfProperties.SPECIFIED_AS_PROPERTIES, classLoader);
			if (commandLineArgumentErrorsFoundOtherThanUnexpectedArgument())
			{
				throw new DataRuntimeException("Errors performing the bind: \n" + getCommandLineArgumentErrorMessages());
			}
		}
		
		MethodStyleStaticBinder methodStyleStaticBinder = new MethodStyleStaticBinder();
		methodStyleStaticBinder.runBind(ToolsVersion.getDriverVersion(), properties, classLoader, conn, classnames);
    }

	
	/**
	 * Parse command line arguments and record errors for any that are not correct.  Flags a help request if help
	 * has been requested or no arguments were given.
	 * 
	 * @param args command line arguments
	 * @param properties Properties for the bind as found on the command line. 
	 * @param classnamesList The list of class names found on the command line.  Will have at most one element.
	 */
	private static void obtainPropertiesAndClassnamesFromCommandLineArgs(String[] args, Properties properties, List<String> classnamesList)
	{
		if (null == args || 0 == args.length)
		{
			helpMessageRequested = true;
			return;  // skip using the bind command because it requires arguments
		}
		
		parseCommandLineArgsForPropertiesAndClassnames(args, properties, classnamesList);
		if (!helpMessageRequested)
		{
			// Skipped on help because parsing stopped at the help argument and the lists are
			// incomplete.
			String[] classnames = classnamesList.toArray(new String[classnamesList.size()]);
			findErrorsInPropertiesOrClassnames(properties, classnames, SourceOfProperties.SPECIFIED_AS_COMMAND_LINE_ARGS);
		}
	}
	
	
	private static void parseCommandLineArgsForPropertiesAndClassnames(String[] args, Properties properties, List<String> classnamesList)
	{
		Set<PossibleArgs> foundCommandLineArguments = new HashSet<PossibleArgs>();
		int additionalAmountToBeAddedToLocationInArgs;
		String nextArg;
		String value;

		
		for (int ii = 0; ii < args.length; ii += additionalAmountToBeAddedToLocationInArgs, ii++)
		{
			// Checked before option matching, so help anywhere wins, and errors recorded before it
			// are still kept.
			if (Help.ARGS.isHelpRequest(args[ii]))  // any help argument causes help to be displayed.  processing ends at this time
			{
				helpMessageRequested = true;
				return;
			}
			
			
			boolean argumentFound = false;
			additionalAmountToBeAddedToLocationInArgs = 0;
			nextArg = null;
			
			if (ii+1 < args.length)
			{
				nextArg = args[ii+1];
			}
				
			boolean thisArgIsAValue = null != args[ii] && 0 < args[ii].length() && argumentFirstCharacter != args[ii].charAt(0);
			boolean nextArgIsAValue = null != nextArg && 0 < nextArg.length() && argumentFirstCharacter != nextArg.charAt(0);
        
			OUTER:
				for (PossibleArgs possibleArg : PossibleArgs.values())
				{
					if (!possibleArg.isClassname())
					{

						if (possibleArg.argumentName().equalsIgnoreCase(args[ii]))
						{
							argumentFound = true;
							value = null;
							
							// For a repeated option the first value is kept, and the repeat's
							// value is skipped so it is not taken as a class name.
							boolean firstInstanceOfArgument = foundCommandLineArguments.add(possibleArg);
							if (!firstInstanceOfArgument)
							{
								addCommandLineArgumentError("'" + possibleArg.argumentName() + "' may only be specified once.", false );
								if (nextArgIsAValue)
								{
									additionalAmountToBeAddedToLocationInArgs = 1;
								}
							}
							else
							{
								if (PossibleArgs.BIND_OPTIONS == possibleArg)   // only argument that does not require a non-null value (argument value starting with a minus is allowed)
								{
									// Any non-empty next argument is taken, even one starting with
									// '-', so "-bindoptions -url" consumes "-url" as the options
									// string.
									if (null != nextArg && 0 < nextArg.length() )
									{
										value = nextArg;
										properties.put(possibleArg.propertyName(), value);
										additionalAmountToBeAddedToLocationInArgs = 1;
									}
									else // can skip if it's null and not required
									{
										if (!possibleArg.isRequired())
										{
											addCommandLineArgumentError(possibleArg.errorMessage(SourceOfProperties.SPECIFIED_AS_COMMAND_LINE_ARGS), false);
											additionalAmountToBeAddedToLocationInArgs = 0;
										}
									}
								}
								else // not the bindOptions argument
								{
									// A required option with no value records no error here;
									// findErrorsInPropertiesOrClassnames reports it as missing
									// later.
									if (!nextArgIsAValue)  // cannot be null in order to pass 
									{
										if (!possibleArg.isRequired())
										{
											addCommandLineArgumentError(possibleArg.errorMessage(SourceOfProperties.SPECIFIED_AS_COMMAND_LINE_ARGS), false);
										}
										additionalAmountToBeAddedToLocationInArgs = 0;
									}
									else  // any non-null value is legal
									{
										value = nextArg;
										properties.put(possibleArg.propertyName(), value);
										additionalAmountToBeAddedToLocationInArgs = 1;
									}
								}
							}

							break OUTER;
						}
					}
				}// end OUTER FOR
        
			if (!argumentFound)
			{
				if (!thisArgIsAValue)
				{
					// Only this error counts as unexpected, so on its own it does not block the
					// bind.
					addCommandLineArgumentError("Unknown command line argument: '" + args[ii] + "'", true);
					if (nextArgIsAValue)
					{
						additionalAmountToBeAddedToLocationInArgs = 1;
					}
				}
				else
				{
					// A second class name is an error and is not stored, so classnamesList never
					// holds more than one entry.
					if (0 < classnamesList.size())
					{
						addCommandLineArgumentError("Only one " + PossibleArgs.CLASSNAME.valuePlaceholder() + " may be specified.  ", false);
					}
					else
					{
						classnamesList.add(args[ii]);
					}
				}
			}
		}
	}


	/**
	 * Find errors in properties and classnames passed in
	 * @param properties Properties to be evaluated
	 * @param classnames the classnames to be evaluated
	 * @param sourceOfProperties enum indicating whether the properties were specified via the command line or as properties
	 */
	private static void findErrorsInPropertiesOrClassnames(Properties properties, String[] classnames, SourceOfProperties sourceOfProperties)
	{
		findErrorsInPropertiesOrClassnames(properties, classnames, sourceOfProperties, null);
	}

	private static void findErrorsInPropertiesOrClassnames(Properties properties, String[] classnames, SourceOfProperties sourceOfProperties, ClassLoader classLoader)
	{
		for (PossibleArgs possibleArg : PossibleArgs.values())
		{
			if (   possibleArg.isRequired() 
				&& !possibleArg.isClassname()
				&& null == properties.get(possibleArg.propertyName()))
			{
				addCommandLineArgumentError(possibleArg.errorMesssageMissingRequired(sourceOfProperties), false);
			}
		}

		// Only emptiness is checked here; several names through bind are each loaded in turn.
		if (1 > classnames.length)
		{
			addCommandLineArgumentError(PossibleArgs.CLASSNAME.errorMessage(sourceOfProperties), false);
		}
		else
		{
			for (String classname : classnames)
			{
		        try
		        {
		        	// Loads with the given ClassLoader when there is one, else with Class.forName,
		        	// and the class's static initialisation may run.
		        	Class theClass = (null == classLoader) ? Class.forName(classname) : Class.forName(classname, true, classLoader);
		        	if (theClass.isInterface())
		        	{
						addCommandLineArgumentError("The artifact with the name <" + classname + "> is an interface.  A class (not an interface) is required.  ", false);
		        	}
		        }
		        catch (ClassNotFoundException e)
		        {
					addCommandLineArgumentError("The class with the name <" + classname + "> could not be found.  ", false);
		        }
			}
		}
		
		String url = properties.getProperty(PossibleArgs.URL.propertyName());
		if (   null == url
			|| 1 > url.length()
			|| url.startsWith("-")
			|| !(url.startsWith("jdbc:db2://")))
		{
			addCommandLineArgumentError("The URL <" + url + "> that was specified for '" + PossibleArgs.URL.argumentName() + "' is not correct.  " + PossibleArgs.URL.errorMessage(sourceOfProperties), false);
		}
	}

	
	private static void addCommandLineArgumentError(String message, boolean errorIsUnexpectedArgument)
	{
		commandLineArgumentErrorMessages.append(message + "\n");
		// OR-ed in, so once a non-unexpected error is recorded the flag stays set until bind_
		// clears it.
		commandLineArgumentErrorsFoundOtherThanUnexpectedArgument |= !errorIsUnexpectedArgument;
	}


	private static boolean commandLineArgumentErrorsFoundOtherThanUnexpectedArgument()
	{
		return commandLineArgumentErrorsFoundOtherThanUnexpectedArgument;
	}


	private static String getCommandLineArgumentErrorMessages()
	{
		return commandLineArgumentErrorMessages.toString();
	}


    private static void printCommandLineErrorMessages(boolean warningMessage)
    {
    	// A blank line is printed even when there are no messages.
    	System.err.println();
    	
    	if (0 < commandLineArgumentErrorMessages.length())  // if unexpected arg is found, errors would exist.
    	{
    		if (warningMessage)
    		{
                System.err.print("Warning:  ");
    		}
            System.err.println("Command-line Argument Errors:");
    	    System.err.println();
            System.err.println(commandLineArgumentErrorMessages.toString());
    	    System.err.println();
    	}
    }


	private static void printErrorsForFailure(Properties properties, boolean printCommandLineErrors, Exception e)
    {
		System.err.println();
        System.err.println("Bind failed.");
		System.err.println();
		
		if (printCommandLineErrors)
		{
			printCommandLineErrorMessages(false);
		}
		
		if (null != e && null != e.getMessage() && 0 < e.getMessage().length())
		{
	        System.err.println(e.getMessage());
			System.err.println();
		}

        // Goes to stdout while the rest of the report goes to stderr.
        System.out.println("Specify '" + Help.ARGS.defaultArgumentName() + "' for usage.  ");
    }
		
	private static void displayHelp()
	{
		String indentShortDescription = "           ";
		String command = "java com.ibm.pdq.tools.StaticBinder";
		String initialBeginning = "Usage: ";
		String alternateBeginning = "   or: ";
		
		System.out.println();
		System.out.println(initialBeginning + command);
		
		// required arguments first
		for (PossibleArgs possibleArg : PossibleArgs.values())
		{
			if (!possibleArg.isClassname())
			{
				if (possibleArg.isRequired())
				{
		            System.out.println(indentShortDescription + possibleArg.usageDescription());
				}
			}
		}
		
		// then the optional arguments
		for (PossibleArgs possibleArg : PossibleArgs.values())
		{
			if (!possibleArg.isClassname())
			{
				if (!possibleArg.isRequired())
				{
		            System.out.println(indentShortDescription + possibleArg.usageDescription());
				}
			}
		}

        System.out.println(indentShortDescription + PossibleArgs.CLASSNAME.usageDescription());
        System.out.println(alternateBeginning + command);
        System.out.println(indentShortDescription + Help.ARGS.usageDescription());
        System.out.println();
        System.out.println("where options are:");

		System.out.println("    " + PossibleArgs.URL.usageDescription());
		System.out.println("        The DB2 JCC Type 4 URL.  The format of the URL must contain:");
		System.out.println("            " + "jdbc:db2://<serverName>:<portNumber>/<databaseName>");
		System.out.println("        For example, with a server named \"someServer\", using");
		System.out.println("        the port \"50000\" and the database \"sample\", the URL");
		System.out.println("        would contain:");
		System.out.println("            " + "jdbc:db2://someServer:50000/sample");
		System.out.println();

		System.out.println("    " + PossibleArgs.USER.usageDescription());
		System.out.println("        The username to be used when connecting to the ");
		System.out.println("        target database.");
		System.out.println();

		System.out.println("    " + PossibleArgs.PASSWORD.usageDescription());
		System.out.println("        The database username's password.");
		System.out.println();

		System.out.println("    " + PossibleArgs.BIND_OPTIONS.usageDescription());
		System.out.println("        The options to be used for the bind in a");
		System.out.println("        quoted, space-delimited String.");
		System.out.println();

		System.out.println("    " + PossibleArgs.CLASSNAME.usageDescription());
		System.out.println("        The name of an implementation class for the bind.");
		System.out.println();
		System.out.println("    " + Help.ARGS.usageDescription());
		System.out.println("        Display usage information.");
		System.out.println();
	}
}
