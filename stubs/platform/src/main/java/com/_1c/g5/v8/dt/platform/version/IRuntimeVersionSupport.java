// Stand-in for the host IDE's runtime version service.
package com._1c.g5.v8.dt.platform.version;

import org.eclipse.core.resources.IProject;

public interface IRuntimeVersionSupport
{
    Version getRuntimeVersion(IProject project);
}
