/*
 * Resolves EMF model objects for workspace files through the project's BM model. getObjectByFile
 * tries three sources in turn: the top object whose FQN matches the file, then a feature of the
 * parent top object named after the last FQN segment, and finally the first root of the file
 * loaded through a resource set. getOwnerByFile looks for the owning object. It tries the top
 * object at the parent FQN, then the first EMF index entry with that name, then the owner of the
 * file's content treated as an external property. Both methods reuse the engine's current
 * transaction when there is one. Otherwise they open a read-only transaction and commit it at the
 * end. An inaccessible file, a project without a model or an empty FQN gives null.
 */
package com.e1c.langtool.v8.dt.internal.sync;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexManager;
import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexProvider;
import com._1c.g5.v8.dt.bm.xtext.BmAwareResourceSetProvider;
import com._1c.g5.v8.dt.common.StringUtils;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.md.IExternalPropertyManagerRegistry;
import com._1c.g5.v8.dt.metadata.IExternalPropertyManager;
import com.e1c.langtool.v8.dt.sync.EmfObjectProvider;
import com.google.inject.Inject;
import com.google.inject.Provider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * EObject provider
 */
public class EmfObjectProviderImpl
    implements EmfObjectProvider
{

    @Inject
    protected IBmModelManager modelManager;

    @Inject
    protected IQualifiedNameFilePathConverter qualifiedNameFilePathConverter;

    @Inject
    protected IQualifiedNameConverter qualifiedNameConverter;

    @Inject
    protected IExternalPropertyManagerRegistry externalPropertyManagerRegistry;

    @Inject
    protected IBmEmfIndexManager bmEmfIndexManager;

    /**
     * Supplies a resource set for file extensions that have no registered Xtext resource service
     * provider.
     */
    @Inject
    private Provider<ResourceSetImpl> resourceSetProvider;

    /**
     * Returns the first match of the lookup chain, or null when every step fails.
     */
    @Override
    public EObject getObjectByFile(IFile emfResource)
    {
        if (!emfResource.isAccessible())
        {
            return null;
        }

        IProject project = emfResource.getProject();
        IBmModel model = modelManager.getModel(project);
        if (model == null)
        {
            return null;
        }

        // The FQN is derived from the file path. A null or empty name means the file maps to no
        // model object, so no lookup is attempted.
        QualifiedName fqn = qualifiedNameFilePathConverter.getFqn(emfResource);
        if (fqn == null || fqn.isEmpty())
        {
            if (SyncPlugin.getDefault().isDebugging())
            {
                System.out
                    .println("FQN is empty. Cannot provide EMF Object from file: " + emfResource.getFullPath().toString());
            }
            return null;
        }

        EObject topObject = null;
        EObject owner = null;
        // A caller's transaction is reused so the read sees that transaction's state. Only a
        // transaction begun here is committed below.
        IBmTransaction transaction = model.getEngine().getCurrentTransaction();
        boolean isNewTransaction = false;
        if (transaction == null)
        {
            transaction = model.getEngine().beginReadOnlyTransaction(true);
            isNewTransaction = true;
        }
        try
        {
            topObject = transaction.getTopObjectByFqn(fqn.toString());

            if (topObject == null)
            {
                // For an FQN with segments a.b.c, the owner is looked up as a.b, and c is later
                // tried as a feature name of that owner.
                owner = transaction.getTopObjectByFqn(fqn.skipLast(1).toString());
            }
        }
        finally
        {
            if (isNewTransaction)
            {
                try
                {
                    // Commit failures are only logged, so objects already read are still returned.
                    transaction.commit();
                }
                catch (Throwable e)
                {
                    SyncPlugin.logError(e);
                }
            }
        }
        if (topObject != null)
        {
            return topObject;
        }

        if (owner != null)
        {
            // The last segment, such as c in a.b.c, names the owner's feature that holds the
            // wanted object.
            topObject = getObjectByFeatureName(owner, fqn.getLastSegment());
        }
        if (topObject != null)
        {
            return topObject;
        }

        // Last resort: the file is loaded through a resource set chosen by its extension, and its
        // first root object is returned.
        URI uri = URI.createPlatformResourceURI(emfResource.getFullPath().toString(), true);
        ResourceSet resourceSet = getResourceSet(emfResource);
        
        Resource resource = resourceSet.getResource(uri, true);
        
        if (resource != null && !resource.getContents().isEmpty())
        {
            return resource.getContents().get(0);
        }

        return null;
    }

    /**
     * Resolves the object that owns the file's content. It returns the first owner found, or null.
     */
    @Override
    public EObject getOwnerByFile(IFile emfResource)
    {
        if (!emfResource.isAccessible())
        {
            return null;
        }

        IProject project = emfResource.getProject();
        IBmModel model = modelManager.getModel(project);
        if (model == null)
        {
            return null;
        }

        QualifiedName fqn = qualifiedNameFilePathConverter.getFqn(emfResource);
        if (fqn == null || fqn.isEmpty())
        {
            if (SyncPlugin.getDefault().isDebugging())
            {
                System.out
                    .println("FQN is empty. Cannot provide EMF Object from file: " + emfResource.getFullPath().toString());
            }
            return null;
        }

        IBmTransaction transaction = model.getEngine().getCurrentTransaction();
        boolean isNewTransaction = false;
        if (transaction == null)
        {
            transaction = model.getEngine().beginReadOnlyTransaction(true);
            isNewTransaction = true;
        }
        try
        {
            // The parent FQN, one segment shorter than the file's, is where the owner is expected.
            EObject owner = transaction.getTopObjectByFqn(fqn.skipLast(1).toString());

            if (owner == null)
            {
                // Falls back to the EMF index, searching all objects under the parent name. The
                // first hit wins, and it may be a proxy rather than a loaded object.
                final IBmEmfIndexProvider provider = bmEmfIndexManager.getEmfIndexProvider(model);
                Iterable<IEObjectDescription> objects = provider
                    .getEObjectIndexByType(EcorePackage.Literals.EOBJECT, fqn.skipLast(1), true);
                if (objects.iterator().hasNext())
                {
                    owner = objects.iterator().next().getEObjectOrProxy();
                }
            }

            if (owner == null)
            {
                // The last fallback treats the file's content as an external property and asks for
                // its owner.
                owner = getOwnerByExternalProperty(emfResource, model);
            }

            return owner;
        }
        finally
        {
            if (isNewTransaction)
            {
                // Only a transaction begun by this method is committed, after the owner has been
                // read inside it.
                transaction.commit();
            }
        }
    }

    /**
     * Reads the owner's feature named by an FQN segment with its first letter lowercased, so a
     * segment Module looks up feature module. Returns null when the owner's class has no such
     * feature.
     */
    private EObject getObjectByFeatureName(EObject owner, String featureName)
    {
        EStructuralFeature feature = owner.eClass().getEStructuralFeature(StringUtils.uncapitalize(featureName));
        if (feature != null)
        {
            return (EObject)owner.eGet(feature);
        }
        return null;
    }

    /**
     * Инициализирует ResourceSet для файла в зависимости от его расширения
     * 
     * @param modelFile Файл, для которого выполняется инициализация
     * 
     * @return resourceSet инициализированная или получение стандартного через Xtext
     */
    protected ResourceSet getResourceSet(IFile modelFile)
    {
        String extension = modelFile.getFileExtension();
        // The service provider is looked up by a wildcard URI built from the file extension, such
        // as *.bsl for a file a.bsl.
        IResourceServiceProvider rsp = IResourceServiceProvider.Registry.INSTANCE
            .getResourceServiceProvider(URI.createURI("*." + extension)); //$NON-NLS-1$
        // Without an Xtext provider a plain injected resource set is used. Otherwise the
        // provider's BM-aware resource set for the file's project is used.
        if (rsp == null)
        {
            return resourceSetProvider.get();
        }
        else
        {
            BmAwareResourceSetProvider bmResourceSetProvider = rsp.get(BmAwareResourceSetProvider.class);
            return bmResourceSetProvider.get(modelFile.getProject());
        }
    }

    /**
     * Finds the root object for the file, then returns its owner as an external property, or null
     * when no root object is found.
     */
    protected EObject getOwnerByExternalProperty(IFile sourceFile, IBmModel model)
    {
        URI uri = URI.createPlatformResourceURI(sourceFile.getFullPath().toString(), true);
        EObject object = null;
        Resource resource = model.getEngine().getExternalResource(uri);
        // An external resource the engine knows with empty contents leaves object null, and no
        // loading is tried below.
        if (resource != null && !resource.getContents().isEmpty())
        {
            object = resource.getContents().get(0);
        }
        else if (resource == null)
        {
            // not an external resource, try to resolve the root object through the engine
            object = model.getEngine().resolve(uri.appendFragment("/"), null);
        }

        // Loading through a resource set happens only when the engine has no external resource and
        // could not resolve the root.
        if (resource == null && object == null)
        {
            ResourceSet resourceSet = getResourceSet(sourceFile);
            resource = resourceSet.getResource(uri, true);

            if (resource != null && !resource.getContents().isEmpty())
            {
                object = resource.getContents().get(0);
            }
        }

        if (object != null)
        {
            // object is an external property of the owner
            IExternalPropertyManager manager = externalPropertyManagerRegistry.getExternalPropertyManager(model);
            // The external property manager of this model maps the property object back to the
            // object it belongs to.
            return manager.getOwner(object, EObject.class);
        }

        return null;
    }
}
