package com.muzui.utils;

import java.util.Vector;

public class StringUtil {

    /**
     * Splits at each separator and keeps the trailing empty piece: "3,4;5,6;" gives three.
     */
    public static String[] split(String s, String separator) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) != -1) {
            pieces.addElement(s.substring(start, end));
            start = end + separator.length();
        }
        pieces.addElement(s.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
