// Stand-in for the translation tool's cache of translated model names, by object URI.
package com.e1c.langtool.v8.dt.translator;

import com.google.inject.Provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.util.URI;

public class ModelNameTranslationCache
{
    private final Map<URI, String> translations = new ConcurrentHashMap<>();

    /** The cached value for the URI, else the provider's, kept when it is not null. */
    public String getTranslation(URI uri, Provider<String> provider)
    {
        String translation = translations.get(uri);
        if (translation == null)
        {
            translation = provider.get();
            if (translation != null)
            {
                translations.put(uri, translation);
            }
        }
        return translation;
    }
}
