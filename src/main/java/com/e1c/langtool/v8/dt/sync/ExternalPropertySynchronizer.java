/*
 * Prepares a BM-backed external property for synchronization and then hands it to a subclass. The
 * synchronize override resolves the project's BM model and current transaction, and it moves the
 * owner and the file's top object into that transaction when they are attached to an engine. It
 * then gets the containment reference from the model's external property manager and calls the
 * abstract synchronize. Afterwards the top object's resource is unloaded and detached, whether the
 * subclass returned or threw. getResourceSet picks a resource set from the file extension.
 */
package com.e1c.langtool.v8.dt.sync;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.bm.xtext.BmAwareResourceSetProvider;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.md.IExternalPropertyManagerRegistry;
import com._1c.g5.v8.dt.metadata.IExternalPropertyManager;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.sync.SyncSession;
import com.e1c.langtool.v8.dt.internal.sync.SyncPlugin;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/** Base class for synchronizers, which can synchronize EMF resource for
 * <code>BasicFeatureService.externalPropertyEnd</code> feature.
 */
public abstract class ExternalPropertySynchronizer extends AbstractExternalPropertySynchronizer
{
	@Inject
	protected IBmModelManager modelManager;
	
	@Inject
	protected IExternalPropertyManagerRegistry externalPropertyManagerRegistry;
	
	/**
	 * Used by getResourceSet for file extensions that have no Xtext resource service provider.
	 */
	@Inject
    private Provider<ResourceSetImpl> resourceSetProvider;
	
    /**
     * Used for extensions that Xtext handles; the set it returns is tied to the file's project.
     */
    @Inject
    private BmAwareResourceSetProvider bmResourceSetProvider;
    
	@Inject
	private INamingService namingService;
	
	@Override
	protected IStatus synchronize(IFile sourceFile, EObject owner, 
			IProject target, IFile targetFile, BmSyncSession bmSession, 
			IProjectTranslationProvider translationProvider, IProgressMonitor monitor)
	{
		final IProject project = sourceFile.getProject();
		final IBmModel model = this.modelManager.getModel(project);
		// The null checks below allow for no open transaction; operationContext is built with
		// whatever value is returned here.
		final IBmTransaction transaction = model.getEngine().getCurrentTransaction();
		final BmOperationContext operationContext = new BmOperationContext(namingService, modelManager, transaction);

		// Only objects attached to an engine are converted, so a detached owner or a null
		// transaction leaves owner exactly as passed in.
		if (transaction != null && owner instanceof IBmObject && ((IBmObject)owner).bmGetEngine() != null)
		{
			owner = transaction.toTransactionObject(owner);
		}

		// Without a top object there is nothing to read: when plugin debugging is on the path is
		// printed, and CANCEL_STATUS is returned before any resource cleanup.
		EObject topObject = emfObjectProvider.getObjectByFile(sourceFile);
		if (topObject == null)
		{
			if (SyncPlugin.getDefault().isDebugging())
			{
				System.out.println("EMF Object not found. Cannot synchronize file: " + sourceFile.getFullPath().toString());
			}
			return Status.CANCEL_STATUS;
		}

		if (transaction != null && topObject instanceof IBmObject && ((IBmObject)topObject).bmGetEngine() != null)
		{
			topObject = transaction.toTransactionObject(topObject);
		}

		try
		{
			// The manager is chosen per BM model, and it yields the reference that holds the
			// external property on the top object.
			final IExternalPropertyManager manager = this
					.externalPropertyManagerRegistry.getExternalPropertyManager(
							model);

			final EReference property = manager.getReference(topObject);

			return synchronize(sourceFile, operationContext, owner, topObject, property, 
					target, targetFile, bmSession, translationProvider, monitor);
		}
		finally
		{
			// Unload the resource so that the loaded objects are not kept in memory.
			Resource res = topObject.eResource();
			if (res != null)
			{
				res.unload();
				// Removing the resource from its set as well as unloading it keeps the set from
				// still listing an emptied resource.
				ResourceSet resourceSet = res.getResourceSet();
				if (resourceSet != null)
				{
					resourceSet.getResources().remove(res);
				}
			}
		}
	}

	/**
	 * Must be override to implement reading and store content to the target file.
	 * @param sourceFile
	 * @param operationContext
	 * @param owner - cached owner EObject without any links to EMF Resource to prevent it releasing during transaction!!! 
	 * @param top - cached EObject external property
	 * @param property - cached reference property EReference.
	 * @param target - target project for target file.
	 * @param targetFile - file to store content
	 * @param bmSession - current synchronization session
	 * @param translationProvider
	 * @param monitor
	 * @return synchronization status
	 */
	protected abstract IStatus synchronize(
			IFile sourceFile, BmOperationContext operationContext, 
			EObject owner, EObject top, EReference property, 
			IProject target, IFile targetFile, BmSyncSession bmSession, 
			IProjectTranslationProvider translationProvider, IProgressMonitor monitor);

	/**
	 * Returns an empty list, so by default no target files are reported as removed.
	 */
	public Collection<IFile> remove(IFile sourceFile, ITranslatingProject sourceProject, 
			ITranslatedProject target, SyncSession session,
			IProgressMonitor monitor) 
	{
		return Collections.emptyList();
	}

	protected ResourceSet getResourceSet(IFile modelFile)
	{
	    // Example: a file Module.bsl is looked up as the URI *.bsl; if the Xtext registry has a
	    // provider for that extension, the project's BM-aware set is used, otherwise one from the
	    // Guice provider.
	    IResourceServiceProvider rsp = IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(URI.createURI("*." + modelFile.getFileExtension()));
	    if (rsp == null) {
	    	return this.resourceSetProvider.get();
	    } else {
	    	return this.bmResourceSetProvider.get(modelFile.getProject());
	    }
	}
}
