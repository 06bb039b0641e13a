package com.evlalio.alsalah.engine;

/**
 * Language rules of the Arabic script: which languages use Arabic-Indic digits and which are
 * written right to left.
 */
public final class ArabicUtil {

    private static final char ZERO = '\u0660';

    private ArabicUtil() {
    }

    /** Arabic and Urdu, which take Arabic names and Arabic-Indic digits. */
    public static boolean isArabic(String lang) {
        return "ar".equals(lang) || "ur".equals(lang);
    }

    public static boolean isRtl(String lang) {
        return isArabic(lang) || "fa".equals(lang) || "he".equals(lang) || "iw".equals(lang);
    }

    public static String convertDigits(String s) {
        if (s == null)
            return null;
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = toDigit(chars[i]);
        return new String(chars);
    }

    public static char toDigit(char c) {
        return c >= '0' && c <= '9' ? (char) (ZERO + c - '0') : c;
    }
}
