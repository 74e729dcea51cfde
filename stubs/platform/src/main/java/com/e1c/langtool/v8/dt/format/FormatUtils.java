// Stand-in for the translation tool's format string helpers: the keyword before each '=' of a
// format string (ЧДЦ=2; ЧГ=0) is put into the script variant.
package com.e1c.langtool.v8.dt.format;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FormatUtils
{
    private static final Pattern KEYWORD = Pattern.compile("(^|;)(\\s*)([^=;\\s]+)(\\s*=)"); //$NON-NLS-1$

    public static String processFormatContent(String content, ScriptVariant scriptVariant,
        FormatInternalizeTokenProvider tokenProvider)
    {
        return KEYWORD.matcher(content)
            .replaceAll(match -> Matcher.quoteReplacement(match.group(1) + match.group(2)
                + tokenProvider.getToken(match.group(3), scriptVariant) + match.group(4)));
    }

    private FormatUtils()
    {
    }
}
