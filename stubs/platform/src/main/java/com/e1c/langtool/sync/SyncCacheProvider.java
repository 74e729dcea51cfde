// Stand-in for the translation tool's synchronization cache service.
package com.e1c.langtool.sync;

import com.e1c.langtool.platform.ITranslatedProject;

public interface SyncCacheProvider
{
    SyncCache getSyncCache(ITranslatedProject project);
}
