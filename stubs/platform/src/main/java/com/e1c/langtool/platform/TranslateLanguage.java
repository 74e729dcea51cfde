// Stand-in for the translation tool's language.
package com.e1c.langtool.platform;

public record TranslateLanguage(String languageCode)
{
    public String getLanguageCode()
    {
        return languageCode;
    }
}
