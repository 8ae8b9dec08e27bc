/*
 * Turns shortcut text such as "ctrl + shift + A" into "ctrl shift A", the space-separated form
 * KeyStroke.getKeyStroke parses.
 */
package org.belratec.shortcutter.util;

import javax.swing.KeyStroke;

public class ShortcutUtil {

    public static KeyStroke convertShortcutKeyStroke(String shortcut) {
        return KeyStroke.getKeyStroke(shortcut.replace(" + ", " "));
    }

}
