/*
 * Session used by these synchronizers: it takes file contents for a target file, exposes a lock
 * for batch work, and supplies the translation provider.
 */
package com.e1c.langtool.v8.dt.sync;

import com.e1c.langtool.sync.SyncSession;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;

public interface BmSyncSession
    extends SyncSession
{
    void storeDelayedFiles(IFile file, InputStream inputStream)
        throws IOException;

    Object getBatchSessionLock();
    
    IProjectTranslationProvider getTranslationProvider();
}
