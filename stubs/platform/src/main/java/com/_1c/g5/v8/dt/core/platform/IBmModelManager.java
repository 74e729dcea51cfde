// Stand-in for the host IDE's model manager service.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.bm.core.IBmNamespace;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.bm.integration.IBmPlatformTask;

import org.eclipse.core.resources.IProject;

public interface IBmModelManager
{
    IBmModel getModel(IProject project);

    IBmEditingContext getGlobalEditingContext();

    <T> T executeInBatchSession(Object session, IBmPlatformTask<T> task);

    IBmNamespace getBmNamespace(IProject project);

    /** Runs a write task and saves what it changed when it ends. */
    interface IBmEditingContext
    {
        <T> T execute(String name, Object context, Object options, IBmPlatformTask<T> task);
    }
}
