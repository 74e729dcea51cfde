// Stand-in for the translation tool's source project under translation.
package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

public interface ITranslatingProject
{
    IProject getProject();

    boolean isTranslating();
}
