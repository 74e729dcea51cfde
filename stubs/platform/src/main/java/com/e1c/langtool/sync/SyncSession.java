// Stand-in for the translation tool's synchronization session, as the tool drives it.
package com.e1c.langtool.sync;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface SyncSession
{
    IStatus createProject(IProgressMonitor monitor);

    void beginSyncOperation();

    void endSyncOperation();

    IStatus beforeSynchronizing(IProgressMonitor monitor);

    IStatus afterSynchronized(IProgressMonitor monitor);

    Collection<IPath> getSkipped();
}
