// Stand-in for the translation tool's translation preferences service.
package com.e1c.langtool.v8.dt;

import org.eclipse.core.resources.IProject;

public interface TranslationPreferences
{
    TranslationProperties getTranslationProperties(IProject project);

    /** The translation properties of one project. */
    record TranslationProperties(boolean enablePersistentKeyMappingCache)
    {
        public boolean isEnablePersistentKeyMappingCache()
        {
            return enablePersistentKeyMappingCache;
        }
    }
}
