/*
 * True when the os.name system property, lowercased, starts with mac.
 */
package org.belratec.shortcutter.util;

public class OsUtil {

    public static boolean isMacOS() {
        return System.getProperty("os.name").toLowerCase().startsWith("mac");
    }

}
