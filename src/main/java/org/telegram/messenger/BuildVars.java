/*
 * Build constants: the version string and whether FileLog.d writes debug lines.
 */
package org.telegram.messenger;

public class BuildVars {
    public static String BUILD_VERSION_STRING = "1.0.0";
    public static boolean LOGS_ENABLED = true;
}
