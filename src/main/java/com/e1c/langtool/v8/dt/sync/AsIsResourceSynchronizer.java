/*
 * Copies a resource file into the translated project under the same project-relative path, without
 * any translation. The content goes to the BM session's storeDelayedFiles rather than being
 * written here. The target file is reported as synchronized once the session has taken the stream.
 * Read or store failures are logged and produce an empty result.
 */
package com.e1c.langtool.v8.dt.sync;

import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.sync.ResourceSynchronizer;
import com.e1c.langtool.sync.SyncSession;
import com.e1c.langtool.v8.dt.internal.sync.SyncPlugin;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class AsIsResourceSynchronizer implements ResourceSynchronizer
{

    public static final String ID = "com.e1c.langtool.v8.dt.sync.AsIs"; //$NON-NLS-1$

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public Collection<IResource> synchronize(IFile sourceFile, ITranslatingProject sourceProject,
        ITranslatedProject target, SyncSession session, IProgressMonitor monitor)
    {
        Collection<IResource> result = Sets.newLinkedHashSet();
        // Other session types, inaccessible files and a cancelled monitor yield an empty result.
        if (sourceFile.isAccessible()
            && session instanceof BmSyncSession && !monitor.isCanceled())
        {
            BmSyncSession bmSyncSesstion = (BmSyncSession)session;
            // The target keeps exactly the source's project-relative path.
            IFile targetFile = target.getProject().getFile(sourceFile.getProjectRelativePath());
            // The stream is closed when the try block ends, so the session has to consume it
            // within storeDelayedFiles.
            try (InputStream inputStream = sourceFile.getContents())
            {
                bmSyncSesstion.storeDelayedFiles(targetFile, inputStream);
                result.add(targetFile);
            }
            catch (CoreException | IOException e)
            {
                // The error is only logged; the target is not added to the result.
                SyncPlugin.logError(e);
            }
        }
        return result;
    }

}
