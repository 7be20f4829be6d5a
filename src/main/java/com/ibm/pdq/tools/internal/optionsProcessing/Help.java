/*
 * Prints a tool's usage help in two passes: a synopsis with each documented option's usage line,
 * then a full section pairing each usage line with its wrapped help text, each pass ending with
 * the help switch. The single ARGS constant holds the accepted help switches, matches them and
 * renders them as "[-help | -h | -?]". For DATA_VERSION the options come from DataVersion's own
 * argument enum; for the other tools they come from PossibleArgs filtered by documentInHelp. All
 * text is wrapped by Messages.getMultiLine to lineLength using fixed indents.
 */
package com.ibm.pdq.tools.internal.optionsProcessing;

import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.DataVersion;
import com.ibm.pdq.tools.Tool;

import java.io.PrintWriter;
import java.util.EnumMap;

public enum Help {
	ARGS("-help","-h","-?");

	private final String [] argumentNames;
	/**
	 * Wrap width passed to every Messages.getMultiLine call here.
	 */
	private static final int lineLength = 90;
 
	private static final String usageInitialBeginning = Messages.getText("MSG_USAGE2");
	private static final String usageAlternateBeginning = Messages.getText("MSG_OR");
	private static final String javaCommand = "java ";
	private static final String indentForLongVersionUsageDescription = "    ";
	private static final String indentForLongVersionHelpMessage = "        ";
	private static final String indentForCommand = "           ";
	/**
	 * Synopsis option lines sit four columns past the command indent, so they line up under the
	 * command text.
	 */
	private static final String indentForShortVersionUsageDescription = indentForCommand + "    ";
	/**
	 * Created with autoflush on, so output reaches stdout on each println without an explicit
	 * flush.
	 */
	private static final PrintWriter defaultPrintWriter_ = new PrintWriter(System.out, true);
	
	/** A hardcoded command for the tool which is invoked from the command-line */
	private static final EnumMap<Tool, String> commandLineCommand = new EnumMap <Tool, String> (Tool.class);
	static {
	    // The Generator command spans two lines, and its second line uses indentForCommand to line
	    // up under the first.
	    commandLineCommand.put(Tool.GENERATOR, "java org.eclipse.core.launcher.Main\n" + indentForCommand + "-application com.ibm.pdq.tools.Generator");
	    commandLineCommand.put(Tool.BINDER, "java com.ibm.pdq.tools.StaticBinder");
	    commandLineCommand.put(Tool.CONFIGURE, "java com.ibm.pdq.tools.Configure");
	    commandLineCommand.put(Tool.DATA_VERSION, "java com.ibm.pdq.tools.DataVersion");
	    commandLineCommand.put(Tool.MERGE, "java com.ibm.pdq.tools.Merge");
	    commandLineCommand.put(Tool.MANAGE_REPOSITORY, "java com.ibm.pdq.tools.ManageRepository");
	    commandLineCommand.put(Tool.GENERATE_PUREQUERYXML, "java com.ibm.pdq.tools.GeneratePureQueryXml");
	    commandLineCommand.put(Tool.VALIDATOR, "java com.ibm.pdq.tools.SchemaValidator");
	    commandLineCommand.put(Tool.METADATAREPLACER, "java com.ibm.pdq.tools.MetaDataReplacer");
	}
	
	Help(String ... arguments) {
		argumentNames = arguments;
	}

	public String defaultArgumentName() {
		return argumentNames[0];
	}

	/**
	 * Matching ignores case, so "-HELP" or "-H" count; a null argument gives false because
	 * equalsIgnoreCase(null) is false.
	 */
	public boolean isHelpRequest(String arg) {
		for (int ii = 0; ii < argumentNames.length; ++ii) {
			if (argumentNames[ii].equalsIgnoreCase(arg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins all names with " | " inside brackets; ARGS gives "[-help | -h | -?]".
	 */
	private String usageDescription() {
		StringBuffer sb = new StringBuffer("[");
		for (int ii = 0; ii < argumentNames.length - 1; ++ii) {
			sb.append(argumentNames[ii] + " | ");
		}
		sb.append(argumentNames[argumentNames.length - 1] + "]");
		return sb.toString();
	}

	public static void displayHelp(Tool tool, PrintWriter printWriter) {
		// A null writer falls back to the shared stdout writer.
		if (printWriter == null) {
			printWriter = defaultPrintWriter_;
		}
		printWriter.println();
		printWriter.println(usageInitialBeginning + "  " + commandLineCommand.get(tool));
		if (Tool.DATA_VERSION == tool) {            
            for (DataVersion.DataVersionPossibleArgs toolsVersionPossibleArg : DataVersion.DataVersionPossibleArgs.values() ) {
                printWriter.print(helpOptionDescriptionShortVersion(toolsVersionPossibleArg.usageDescription()));
            }
		}
		else {
		    for (PossibleArgs possibleArg : PossibleArgs.getValues(tool) ) {
		        if (possibleArg.documentInHelp(tool)) {
		            printWriter.print(helpOptionDescriptionShortVersion(possibleArg.usageDescription(tool)));
		        }
		    }
		}
		// The second synopsis form shows the command with only the help switch.
		printWriter.println(usageAlternateBeginning + "  " + commandLineCommand.get(tool));
		printWriter.println(Messages.getMultiLine(ARGS.usageDescription(), lineLength, indentForShortVersionUsageDescription));
		printWriter.println();
		printWriter.println(Messages.getText("MSG_OPT_ARE"));
		if (Tool.DATA_VERSION == tool) {            
            for (DataVersion.DataVersionPossibleArgs toolsVersionPossibleArg : DataVersion.DataVersionPossibleArgs.values() ) {
                printWriter.print(helpOptionDescriptionFullVersion(toolsVersionPossibleArg.usageDescription(), toolsVersionPossibleArg.helpMessage()));
            }
		}
		else {
		    for (PossibleArgs possibleArg : PossibleArgs.getValues(tool) ) {
		        if (possibleArg.documentInHelp(tool)) {
		            printWriter.print(helpOptionDescriptionFullVersion(possibleArg.usageDescription(tool), possibleArg.helpMessage(tool)));
		        }
		    }
		}
		printWriter.println(Messages.getMultiLine(ARGS.usageDescription(), lineLength, indentForLongVersionUsageDescription));
		printWriter.println(Messages.getMultiLine(Messages.getText("MSG_DISP_USAGE"), lineLength, indentForLongVersionHelpMessage));
		printWriter.println();
	}

    private static String helpOptionDescriptionShortVersion(String usageDescription) {
        return Messages.getMultiLine(usageDescription, lineLength, indentForShortVersionUsageDescription) + "\n";
    }

    private static String helpOptionDescriptionFullVersion(String usageDescription, String helpMessage) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Messages.getMultiLine(usageDescription, lineLength, indentForLongVersionUsageDescription) + "\n");
        buffer.append(Messages.getMultiLine(helpMessage, lineLength, indentForLongVersionHelpMessage) + "\n");
        buffer.append("\n");
        return buffer.toString();
    }
}
