// Stand-in for the translation tool's language project service.
package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

public interface ITranslatingProjectManager
{
    IProject getLanguageProject(ITranslatingProject project, TranslateLanguage language);
}
