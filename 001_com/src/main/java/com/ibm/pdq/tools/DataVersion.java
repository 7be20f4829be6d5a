package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.internal.BuildVersion;
import com.ibm.pdq.runtime.internal.Configuration;

/**
 * Tells the name and version of the runtime and the configuration it runs in.
 */
public class DataVersion {

    /**
     * Prints the product name and version.
     */
    public static void main(String[] args) {
        System.out.println(getProductNameAndVersion());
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
        String nl = System.getProperty("line.separator", "\n");
        StringBuilder sb = new StringBuilder();
        sb.append(getProductNameAndVersion()).append(nl);
        sb.append("  path: ").append(Configuration.pureQueryDriverPath__).append(nl);
        sb.append("  JDBC driver: ");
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
}
