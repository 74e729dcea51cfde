// Stand-in for the translation tool's translated copy of a project.
package com.e1c.langtool.platform;

import java.util.List;

import org.eclipse.core.resources.IProject;

public interface ITranslatedProject
{
    IProject getProject();

    ITranslatingProject getSourceProject();

    TranslateLanguage getDefaultLanguage();

    boolean isChangeDefaultLanguage();

    boolean isChangeScriptVariant();

    List<TranslateLanguage> getInterfaceLanguages();

    List<TranslateLanguage> getLanguages();
}
