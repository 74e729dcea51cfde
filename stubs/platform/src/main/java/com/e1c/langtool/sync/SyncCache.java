// Stand-in for the translation tool's synchronization cache: the target paths the tool recorded for one translated project.
package com.e1c.langtool.sync;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

public interface SyncCache
{
    /** Records a project-relative path that a synchronizer returned. */
    void add(IPath path);

    Collection<IPath> allSynchronizedResources();
}
