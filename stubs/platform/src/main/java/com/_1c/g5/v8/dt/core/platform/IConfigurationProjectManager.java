// Stand-in for the host IDE's configuration project creation service.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.platform.version.Version;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IConfigurationProjectManager
{
    IProject create(String name, Version version, Configuration configuration, IProgressMonitor monitor)
        throws CoreException;
}
