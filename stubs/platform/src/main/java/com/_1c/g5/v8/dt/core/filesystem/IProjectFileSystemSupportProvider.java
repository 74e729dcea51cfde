// Stand-in for the host IDE's project file system support service.
package com._1c.g5.v8.dt.core.filesystem;

import org.eclipse.core.resources.IProject;

public interface IProjectFileSystemSupportProvider
{
    IProjectFileSystemSupport getProjectFileSystemSupport(IProject project);
}
