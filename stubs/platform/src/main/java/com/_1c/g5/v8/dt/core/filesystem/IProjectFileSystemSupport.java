// Stand-in for the host IDE's file system support of one project.
package com._1c.g5.v8.dt.core.filesystem;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;

public interface IProjectFileSystemSupport
{
    IFile getFile(EObject object);
}
