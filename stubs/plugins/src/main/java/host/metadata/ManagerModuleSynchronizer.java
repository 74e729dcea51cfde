// Stand-in for the host's metadata plug-in: synchronizes a catalog's ManagerModule.bsl by writing the
// module's text to the target file through the session.
package host.metadata;

import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.v8.dt.sync.BmSyncSession;
import com.e1c.langtool.v8.dt.sync.ExternalPropertySynchronizer;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public class ManagerModuleSynchronizer
    extends ExternalPropertySynchronizer
{
    public static final String ID = "host.metadata.ManagerModule"; //$NON-NLS-1$

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    protected IStatus synchronize(IFile sourceFile, BmOperationContext operationContext, EObject owner, EObject top,
        EReference property, IProject target, IFile targetFile, BmSyncSession bmSession,
        IProjectTranslationProvider translationProvider, IProgressMonitor monitor)
    {
        String text = (String)top.eGet(top.eClass().getEStructuralFeature("text")); //$NON-NLS-1$
        try
        {
            bmSession.storeDelayedFiles(targetFile, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            return Status.OK_STATUS;
        }
        catch (IOException e)
        {
            return Status.error(e.getMessage(), e);
        }
    }
}
