// Stand-in for the translation tool's source project: it is translating while it is open.
package host.stub;

import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;

import org.eclipse.core.resources.IProject;

public record TranslatingProject(IProject project, TranslateLanguage language)
    implements ITranslatingProject
{
    @Override
    public IProject getProject()
    {
        return project;
    }

    @Override
    public boolean isTranslating()
    {
        return project.isAccessible();
    }
}
