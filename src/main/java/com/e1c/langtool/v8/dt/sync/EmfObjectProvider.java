/*
 * Looks up model objects for a workspace file: its owner and its own object.
 */
package com.e1c.langtool.v8.dt.sync;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;

public interface EmfObjectProvider
{
    EObject getOwnerByFile(IFile file);

    EObject getObjectByFile(IFile file);
}
