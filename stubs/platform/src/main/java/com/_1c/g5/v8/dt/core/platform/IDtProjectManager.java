// Stand-in for the host IDE's project manager service.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;

public interface IDtProjectManager
{
    IDtProject getDtProject(IProject project);
}
