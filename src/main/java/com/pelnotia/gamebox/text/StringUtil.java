/*
 * Returns a string's first character; an empty string throws StringIndexOutOfBoundsException.
 */
package com.pelnotia.gamebox.text;

public class StringUtil {
    public static String firstChar(String str) {
        return str.substring(0, 1);
    }
}
