// Stand-in for the host IDE's provider of a project's model resource set.
package com._1c.g5.v8.dt.bm.xtext;

import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com.google.inject.Inject;

import host.stub.Model;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.resource.ResourceSet;

public class BmAwareResourceSetProvider
{
    @Inject
    private IBmModelManager modelManager;

    public ResourceSet get(IProject project)
    {
        return ((Model)modelManager.getModel(project)).getResourceSet();
    }
}
