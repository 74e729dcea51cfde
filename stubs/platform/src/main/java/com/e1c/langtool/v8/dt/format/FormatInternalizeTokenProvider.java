// Stand-in for the translation tool's table of format string keywords in each script variant.
package com.e1c.langtool.v8.dt.format;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

public class FormatInternalizeTokenProvider
{
    private static final String[][] KEYWORDS = { { "ЧДЦ", "NFD" }, { "ЧЦ", "ND" }, { "ЧРД", "NDS" }, { "ЧРГ", "NGS" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
        { "ЧН", "NZ" }, { "ЧВН", "NLZ" }, { "ЧГ", "NG" }, { "ЧО", "NN" }, { "ЧФ", "NF" }, { "ДФ", "DF" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
        { "ДЛФ", "DLF" }, { "ДП", "DE" }, { "БЛ", "BF" }, { "БИ", "BT" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

    /** The keyword in the script variant; an unknown one is returned as it is. */
    public String getToken(String keyword, ScriptVariant scriptVariant)
    {
        for (String[] variants : KEYWORDS)
        {
            if (variants[0].equalsIgnoreCase(keyword) || variants[1].equalsIgnoreCase(keyword))
            {
                return variants[scriptVariant == ScriptVariant.ENGLISH ? 1 : 0];
            }
        }
        return keyword;
    }
}
