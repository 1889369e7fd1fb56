package com.ys.yssyxxg.util;

public class StringUtils {

    /**
     * Blank: null, empty or only white space.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * True when any of the values is blank.
     */
    public static boolean hasBlank(String... values) {
        for (String value : values) {
            if (isBlank(value)) {
                return true;
            }
        }
        return false;
    }
}
