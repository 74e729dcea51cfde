// Stand-in for the translation tool's string helpers.
package com.e1c.langtool.common;

public final class StringUtils
{
    public static String capitalize(String text)
    {
        return isNullOrEmpty(text) ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static boolean isNotEmpty(String text)
    {
        return !isNullOrEmpty(text);
    }

    public static boolean isNullOrEmpty(String text)
    {
        return text == null || text.isEmpty();
    }

    private StringUtils()
    {
    }
}
