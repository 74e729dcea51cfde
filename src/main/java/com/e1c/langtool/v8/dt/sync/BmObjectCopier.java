/*
 * Copies a top-level model object into a target BM namespace inside a platform transaction. When
 * the source root itself is copied, an existing target top object is reused if found: first by the
 * translated FQN, then by the object ID from the ID provider. Otherwise a new copy is created and
 * attached to the transaction under that FQN. All other objects are copied by the base copier. The
 * translated FQN is computed once from the source root unless setTranslatedTopObjectFqn supplies
 * it first.
 */
package com.e1c.langtool.v8.dt.sync;

import com._1c.g5.v8.bm.core.IBmNamespace;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmPlatformTransaction;
import com._1c.g5.v8.dt.core.platform.IConfigurationAware;
import com._1c.g5.v8.dt.core.platform.IExternalObjectProject;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.v8.dt.sync.naming.TranslatedTopObjectFqnGenerator;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.V8ObjectID;
import com.e1c.langtool.v8.dt.translator.V8ObjectIdProvider;
import com.google.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class BmObjectCopier
    extends AbstractEObjectCopier
{

    @Inject
    protected transient V8ObjectIdProvider v8ObjectIdProvider;

    @Inject
    private transient IV8ProjectManager v8ProjectManager;

    @Inject
    protected transient TranslatedTopObjectFqnGenerator fqnGenerator;

    private final transient IProject project;
    protected final transient IBmPlatformTransaction transaction;
    protected final transient EObject sourceRoot;
    protected transient IBmObject root;
    private String translatedTopObjectFqn;

    public BmObjectCopier(IProject project, IBmPlatformTransaction transaction,
        EObject sourceRoot, IProjectTranslationProvider translationProvider, IBmNamespace targetNamespace,
        Version runtimeVersion)
    {
        super(translationProvider, targetNamespace, runtimeVersion);
        this.project = project;
        this.transaction = transaction;
        // A proxy root is resolved first, with no resource set, so createCopy compares incoming
        // objects against the resolved object.
        if (sourceRoot.eIsProxy())
        {
            this.sourceRoot = EcoreUtil.resolve(sourceRoot, (ResourceSet)null);
        }
        else
        {
            this.sourceRoot = sourceRoot;
        }
    }

	@Override    
	protected EObject createCopy(final EObject eObject)
	{
        if (eObject.equals(sourceRoot))
        {
			if (getTranslatedTopObjectFqn() != null)
			{
            	// A top object already present under the translated FQN becomes the copy, and the
            	// base copier then writes the source's features into it.
            	root = transaction.getTopObjectByFqn(targetNamespace, getTranslatedTopObjectFqn());
            	if (root != null)
            	{
            		return root;
            	}
        	}
                
            V8ObjectID v8Id = v8ObjectIdProvider.getId(sourceRoot);
            EObject targetObject = v8ObjectIdProvider.getObjectOrProxy(project, v8Id);
            // The proxy is resolved against the project context; if it stays a proxy, a new copy
            // is created below.
            if (targetObject != null && targetObject.eIsProxy())
            {
                targetObject = EcoreUtil.resolve(targetObject, getProjectContext());
            }
            if (targetObject != null && !targetObject.eIsProxy())
            {
                // Converted to its transaction object so that the copy's changes go through this
                // transaction.
                root = (IBmObject)transaction.toTransactionObject(targetObject);
                return root;
            }

            root = (IBmObject)super.createCopy(eObject);
            // A new root is registered in the target namespace under the translated FQN.
            transaction.attachTopObject(targetNamespace, root, getTranslatedTopObjectFqn());
            return root;
        } else {
	        return super.createCopy(eObject);
        }
    }

	@Override    
	protected String getTranslatedTopObjectFqn()
	{
		// Computed on first use; a null result is recomputed on each call.
		if (translatedTopObjectFqn == null)
		{
			translatedTopObjectFqn = fqnGenerator.generateFqn(sourceRoot, translationProvider);
		}
		return translatedTopObjectFqn;
	}
	
	/**
	 * Must be called before copying to take effect, since createCopy and createReplacement read
	 * the FQN during the copy.
	 */
	public void setTranslatedTopObjectFqn(String translatedTopObjectFqn)
	{
		this.translatedTopObjectFqn = translatedTopObjectFqn;
	}

    /**
     * Context for resolving proxies: the configuration for configuration-aware projects, the first
     * external object for external object projects, and null otherwise.
     */
    private EObject getProjectContext()
    {
        IV8Project v8Project = v8ProjectManager.getProject(project);
        if (v8Project instanceof IConfigurationAware)
        {
            return ((IConfigurationAware)v8Project).getConfiguration();
        }
        else if (v8Project instanceof IExternalObjectProject)
        {
            if (!((IExternalObjectProject)v8Project).getExternalObjects().isEmpty())
            {
                return (EObject)((IExternalObjectProject)v8Project).getExternalObjects().iterator().next();
            }
        }
        return null;
    }
}
