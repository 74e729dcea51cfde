// Stand-in for the translation tool's translated configuration project.
package com.e1c.langtool.v8.dt.platform;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com.e1c.langtool.platform.ITranslatedProject;

public interface ITranslatedConfigurationProject
    extends ITranslatedProject
{
    String getProjectName();

    ScriptVariant getScriptVariant();
}
