// Stand-in for the host IDE's workspace orchestrator service.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;

import java.util.List;

import org.eclipse.core.resources.IProject;

public interface IWorkspaceOrchestrator
{
    Object beginExclusiveOperation(String name, List<IDtProject> projects, ProjectPipelineJob job);

    void endOperation(Object handle);

    boolean isStarted(IProject project);
}
