// Stand-in for the translation tool's description of a translated configuration project. It changes
// the default language when its default language is not the source's, and the script variant when
// the two languages' script variants differ (Russian for ru, else English).
package host.stub;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.platform.ITranslatedConfigurationProject;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public record TranslatedConfigurationProject(TranslatingProject source, String projectName,
    TranslateLanguage defaultLanguage, List<TranslateLanguage> languages)
    implements ITranslatedConfigurationProject
{
    @Override
    public IProject getProject()
    {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    }

    @Override
    public ITranslatingProject getSourceProject()
    {
        return source;
    }

    @Override
    public TranslateLanguage getDefaultLanguage()
    {
        return defaultLanguage;
    }

    @Override
    public boolean isChangeDefaultLanguage()
    {
        return !defaultLanguage.equals(source.language());
    }

    @Override
    public boolean isChangeScriptVariant()
    {
        return getScriptVariant() != scriptVariant(source.language());
    }

    @Override
    public List<TranslateLanguage> getInterfaceLanguages()
    {
        return languages;
    }

    @Override
    public List<TranslateLanguage> getLanguages()
    {
        return languages;
    }

    @Override
    public String getProjectName()
    {
        return projectName;
    }

    @Override
    public ScriptVariant getScriptVariant()
    {
        return scriptVariant(defaultLanguage);
    }

    private static ScriptVariant scriptVariant(TranslateLanguage language)
    {
        return "ru".equals(language.getLanguageCode()) ? ScriptVariant.RUSSIAN : ScriptVariant.ENGLISH; //$NON-NLS-1$
    }
}
