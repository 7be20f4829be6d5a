package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.BuildVersion;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.util.StringTokenizer;

/**
 * Tells the name and version of the runtime and the configuration it runs in.
 */
public class DataVersion {

    /**
     * Prints the product name and version.
     */
    public static void main(String[] args) {
        // Only the first argument is checked, ignoring case. Any other first argument, or none,
        // prints the name and version.
        if (0 < args.length && DataVersionPossibleArgs.CONFIGURATION.externalOptionName_.equalsIgnoreCase(args[0])) {
            // print rather than println, because getConfiguration already ends every line with the
            // separator.
            System.out.print(getConfiguration());
        } else {
            System.out.println(getProductNameAndVersion());
        }
    }

    /**
     * The options of this tool, as its help shows them.
     */
    public enum DataVersionPossibleArgs {
        /**
         * The message key is resolved through Messages when help is shown, with the option name
         * passed as its argument.
         */
        CONFIGURATION("-configuration", "MSG_DATAVERSION_CONFIGURATION_HELP");

        private final String externalOptionName_;
        private final String helpMessageKey_;

        DataVersionPossibleArgs(String externalOptionName, String helpMessageKey) {
            externalOptionName_ = externalOptionName;
            helpMessageKey_ = helpMessageKey;
        }

        public String usageDescription() {
            // The brackets mark the option as optional in a usage line, for example
            // "[-configuration]".
            return "[" + externalOptionName_ + "]";
        }

        public String helpMessage() {
            return com.ibm.pdq.runtime.internal.resources.Messages.getText(helpMessageKey_, externalOptionName_);
        }
    }

    public static String getProductName() {
        return Configuration.pdqProductNameFull__;
    }

    /**
     * @return the version as major.minor.build
     */
    public static String getProductVersion() {
        return BuildVersion.version;
    }

    public static String getProductNameAndVersion() {
        return getProductName() + " " + getProductVersion();
    }

    /**
     * @return one line each for the product, where it was loaded from, the JDBC driver found and
     *         the Java runtime
     */
    public static String getConfiguration() {
        // Falls back to "\n" when the line.separator property is unset.
        String nl = System.getProperty("line.separator", "\n");
        StringBuilder sb = new StringBuilder();
        sb.append(getProductNameAndVersion()).append(nl);
        sb.append("  path: ").append(Configuration.pureQueryDriverPath__).append(nl);
        sb.append("  JDBC driver: ");
        // When no JCC driver is present, the driver line reads "none" and no driver path is shown.
        if (Configuration.isJCCPresent__) {
            sb.append(Configuration.JCCDriverName__).append(' ').append(Configuration.JCCVersionAsString__)
              .append(", path: ").append(Configuration.jccDriverPath__);
        } else {
            sb.append("none");
        }
        sb.append(nl);
        sb.append("  Java: ").append(System.getProperty("java.vendor")).append(' ')
          .append(System.getProperty("java.version")).append(", ").append(System.getProperty("os.name"))
          .append(' ').append(System.getProperty("os.version")).append(nl);
        return sb.toString();
    }

    /**
     * Checks that code made by the generator of the given version can be used by tools of the
     * given version: the tools version must be at least the generator version (major, minor,
     * service).
     */
    public void checkCompatibleGeneratorVersion(String toolsVersion, String generatorVersion) {
        int[] toolsParts;
        int[] generatorParts;
        try {
            toolsParts = getVersionParts(toolsVersion);
            generatorParts = getVersionParts(generatorVersion);
        } catch (NumberFormatException e) {
            // A part that is not a number, as in "3.x.1", is reported as a version-check failure,
            // with the NumberFormatException kept as its cause.
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNABLE_GEN_VCHECK",
                Configuration.pdqProductNamePartial__, getProductName(), generatorVersion, toolsVersion), e, 11812);
        }
        // Parts are compared most significant first, and the first unequal part decides. Equal
        // versions pass. For example, tools 3.300.29 against generator 3.301.0 fail at the minor
        // part, while 4.0.0 against 3.999.9 passes at the major part.
        for (int i = 0; i < toolsParts.length; i++) {
            if (toolsParts[i] > generatorParts[i]) return;
            if (toolsParts[i] < generatorParts[i]) {
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_GEN_INCOMPAT_RUNTIME",
                    toolsVersion, generatorVersion), null, 11813);
            }
        }
    }

    /**
     * @return major, minor and service of a version such as "3.300.29" or "3.300.29 build"; a
     *         missing part is 0
     */
    private static int[] getVersionParts(String version) {
        int[] parts = { 0, 0, 0 };
        // Dots and spaces both separate tokens, and at most three are parsed. So "3.300.29 build"
        // gives 3, 300, 29 and "3" gives 3, 0, 0.
        StringTokenizer tokenizer = new StringTokenizer(version, ". ");
        for (int i = 0; i < parts.length && tokenizer.hasMoreTokens(); i++) {
            parts[i] = Integer.parseInt(tokenizer.nextToken());
        }
        return parts;
    }
}
