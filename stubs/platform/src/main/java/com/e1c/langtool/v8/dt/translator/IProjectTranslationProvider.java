// Stand-in for the translation tool's translations of one translated project.
package com.e1c.langtool.v8.dt.translator;

import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.TranslateLanguage;

import java.util.Optional;

import org.eclipse.emf.ecore.EObject;

public interface IProjectTranslationProvider
{
    ITranslatedProject getProject();

    /** One cache of each type for the life of this provider. */
    <T> T getCache(Class<T> type);

    Optional<String> getOptionalTranslation(EObject object, EFeatureSettings settings, TranslateLanguage language);

    String getTranslation(EObject object, EFeatureSettings settings, TranslateLanguage language);

    void dispose();
}
