// Stand-in for the translation tool's translation provider. The translations of a language are the
// properties file translations.properties of its language project, keyed by feature key
// (Catalog.Goods.synonym). A project that changes its script variant translates the scriptVariant
// feature into its own.
package com.e1c.langtool.v8.dt.translator;

import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.platform.ITranslatedConfigurationProject;

import host.stub.HostActivator;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EObject;

public final class ProjectTranslationProvider
    implements IProjectTranslationProvider
{
    public static final String TRANSLATIONS = "translations.properties"; //$NON-NLS-1$

    private final ITranslatedConfigurationProject project;

    private final Map<Class<?>, Object> caches = new ConcurrentHashMap<>();

    private final Map<TranslateLanguage, Properties> translations = new ConcurrentHashMap<>();

    private ProjectTranslationProvider(ITranslatedConfigurationProject project)
    {
        this.project = project;
    }

    public static IProjectTranslationProvider create(ITranslatedConfigurationProject project)
    {
        return new ProjectTranslationProvider(project);
    }

    @Override
    public ITranslatedProject getProject()
    {
        return project;
    }

    @Override
    public <T> T getCache(Class<T> type)
    {
        return type.cast(caches.computeIfAbsent(type, key -> {
            try
            {
                return key.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalArgumentException(e);
            }
        }));
    }

    @Override
    public Optional<String> getOptionalTranslation(EObject object, EFeatureSettings settings, TranslateLanguage language)
    {
        if (project.isChangeScriptVariant() && "scriptVariant".equals(settings.getFeature().getName())) //$NON-NLS-1$
        {
            return Optional.of(project.getScriptVariant().name());
        }
        String key = HostActivator.service(ITranslationFeatureKeyProvider.class).getFeatureKey(object, settings).toString();
        return Optional.ofNullable(translations.computeIfAbsent(language, this::load).getProperty(key));
    }

    @Override
    public String getTranslation(EObject object, EFeatureSettings settings, TranslateLanguage language)
    {
        return getOptionalTranslation(object, settings, language).orElse(null);
    }

    @Override
    public void dispose()
    {
        caches.clear();
        translations.clear();
    }

    private Properties load(TranslateLanguage language)
    {
        Properties properties = new Properties();
        IFile file = HostActivator.service(ITranslatingProjectManager.class)
            .getLanguageProject(project.getSourceProject(), language)
            .getFile(TRANSLATIONS);
        if (file.exists())
        {
            try (Reader reader = new InputStreamReader(file.getContents(), StandardCharsets.UTF_8))
            {
                properties.load(reader);
            }
            catch (CoreException | IOException e)
            {
                throw new IllegalStateException("Cannot read " + file.getFullPath(), e); //$NON-NLS-1$
            }
        }
        return properties;
    }
}
