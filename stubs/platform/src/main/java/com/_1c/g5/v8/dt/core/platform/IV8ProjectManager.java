// Stand-in for the host IDE's configuration project registry service.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;

public interface IV8ProjectManager
{
    IV8Project getProject(IProject project);
}
