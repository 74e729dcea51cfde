// Stand-in for the host IDE's model engine of one project. On first use it loads the project's .mdo
// files (XMI) and holds each top object under its FQN; external property files are loaded into
// resources of their own as Help/Module objects and set on their owner's reference (an unloaded one
// loads again from its file). Transactions see the model directly. Top objects that are attached,
// renamed or changed are written to their .mdo path when the batch session (or the write task) ends;
// bm://<project>/<fqn> references are written as ordinary hrefs.
package host.stub;

import com._1c.g5.v8.bm.core.BmObject;
import com._1c.g5.v8.bm.core.BmUriUtil;
import com._1c.g5.v8.bm.core.IBmEngine;
import com._1c.g5.v8.bm.core.IBmNamespace;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBatchSessionController;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexProvider;
import com._1c.g5.v8.dt.common.StringUtils;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.metadata.IExternalPropertyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.URIHandlerImpl;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.EObjectDescription;
import org.eclipse.xtext.resource.IEObjectDescription;

public class Model
    implements IBmModel, IBmEngine, IBmNamespace, IBmTransaction, IExternalPropertyManager, IBmEmfIndexProvider
{
    private final IProject project;

    private final IQualifiedNameFilePathConverter paths;

    private final ResourceSet resourceSet = new ResourceSetImpl();

    private final Map<String, BmObject> topObjects = new ConcurrentHashMap<>();

    private final Set<URI> externalResources = ConcurrentHashMap.newKeySet();

    private final Set<BmObject> changed = ConcurrentHashMap.newKeySet();

    private final Set<URI> moved = ConcurrentHashMap.newKeySet();

    private final Set<Object> batchSessions = ConcurrentHashMap.newKeySet();

    private final ThreadLocal<IBmTransaction> transaction = new ThreadLocal<>();

    private final AtomicLong ids = new AtomicLong();

    /** Marks the top object of any object that changes. */
    private final EContentAdapter changeTracker = new EContentAdapter()
    {
        @Override
        public void notifyChanged(Notification notification)
        {
            super.notifyChanged(notification);
            EObject root = EcoreUtil.getRootContainer((EObject)notification.getNotifier());
            if (!notification.isTouch() && root instanceof BmObject && ((BmObject)root).bmIsTop())
            {
                changed.add((BmObject)root);
            }
        }
    };

    public Model(IProject project, IQualifiedNameFilePathConverter paths)
    {
        this.project = project;
        this.paths = paths;
        EcorePlugin.getPlatformResourceMap()
            .put(project.getName(), URI.createFileURI(project.getLocation().toString() + '/'));
        for (String extension : new String[] { "html", "bsl" }) //$NON-NLS-1$ //$NON-NLS-2$
        {
            resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(extension,
                (Resource.Factory)ExternalPropertyResource::new);
        }
        List<IFile> externalFiles = new ArrayList<>();
        try
        {
            IFolder src = project.getFolder("src"); //$NON-NLS-1$
            if (src.exists())
            {
                src.accept(resource -> {
                    if (resource instanceof IFile && paths.getFqn((IFile)resource) != null)
                    {
                        if ("mdo".equals(resource.getFileExtension())) //$NON-NLS-1$
                        {
                            load((IFile)resource);
                        }
                        else
                        {
                            externalFiles.add((IFile)resource);
                        }
                    }
                    return true;
                });
            }
            for (IFile file : externalFiles)
            {
                loadExternalProperty(file);
            }
        }
        catch (CoreException e)
        {
            throw new IllegalStateException("Cannot load the model of " + project.getName(), e); //$NON-NLS-1$
        }
    }

    private void load(IFile file)
    {
        register((BmObject)resourceSet.getResource(uri(file.getProjectRelativePath().toString()), true)
            .getContents()
            .get(0), paths.getFqn(file).toString());
    }

    /** Holds the object as a top object under the FQN and tracks its changes. */
    private void register(BmObject object, String fqn)
    {
        object.bmAttach(this, ids.incrementAndGet(), fqn);
        topObjects.put(fqn, object);
        object.eAdapters().add(changeTracker);
    }

    private void loadExternalProperty(IFile file)
    {
        QualifiedName fqn = paths.getFqn(file);
        EReference reference = getExternalPropertyReference(fqn);
        if (reference != null)
        {
            Resource resource = resourceSet.getResource(uri(file.getProjectRelativePath().toString()), true);
            BmObject property = (BmObject)resource.getContents().get(0);
            property.bmAttach(this, ids.incrementAndGet(), null);
            topObjects.get(fqn.skipLast(1).toString()).eSet(reference, property);
            externalResources.add(resource.getURI());
        }
    }

    /** The owner's reference named by the last segment of an external property's FQN, or null. */
    private EReference getExternalPropertyReference(QualifiedName fqn)
    {
        BmObject owner = fqn == null ? null : topObjects.get(fqn.skipLast(1).toString());
        EStructuralFeature feature =
            owner == null ? null : owner.eClass().getEStructuralFeature(StringUtils.uncapitalize(fqn.getLastSegment()));
        return feature instanceof EReference ? (EReference)feature : null;
    }

    private URI uri(String projectRelativePath)
    {
        return URI.createPlatformResourceURI(project.getName() + '/' + projectRelativePath, true);
    }

    public ResourceSet getResourceSet()
    {
        return resourceSet;
    }

    public Collection<BmObject> getTopObjects()
    {
        return topObjects.values();
    }

    void attach(BmObject object, String fqn)
    {
        resourceSet.createResource(uri(paths.getFilePath(fqn))).getContents().add(object);
        register(object, fqn);
        changed.add(object);
    }

    void rename(BmObject object, String fqn)
    {
        topObjects.remove(object.bmGetFqn());
        object.bmAttach(this, object.bmGetId(), fqn);
        topObjects.put(fqn, object);
        moved.add(object.eResource().getURI());
        object.eResource().setURI(uri(paths.getFilePath(fqn)));
        changed.add(object);
    }

    /** Writes the changed top objects to their paths and deletes the files they were moved from. */
    void save()
    {
        try
        {
            for (URI uri : moved)
            {
                resourceSet.getURIConverter().delete(uri, null);
            }
            moved.clear();
            for (BmObject object : changed)
            {
                object.eResource()
                    .save(Map.of(XMLResource.OPTION_URI_HANDLER, new BmUriHandler(), XMLResource.OPTION_ENCODING,
                        StandardCharsets.UTF_8.name()));
            }
            changed.clear();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public IBmEngine getEngine()
    {
        return this;
    }

    @Override
    public Object beginBatchSession(IBatchSessionController controller)
    {
        Object session = new Object();
        batchSessions.add(session);
        return session;
    }

    @Override
    public void endBatchSession(Object session)
    {
        if (batchSessions.remove(session))
        {
            save();
        }
    }

    @Override
    public IBmEngine asEngine()
    {
        return this;
    }

    @Override
    public String getId()
    {
        return project.getName();
    }

    @Override
    public IBmTransaction getCurrentTransaction()
    {
        return transaction.get();
    }

    @Override
    public IBmTransaction beginReadOnlyTransaction(boolean readAll)
    {
        transaction.set(this);
        return this;
    }

    @Override
    public Resource getExternalResource(URI uri)
    {
        return externalResources.contains(uri) ? resourceSet.getResource(uri, false) : null;
    }

    /** A bm:// URI names a top object of this engine; any other URI an object of a loaded resource. */
    @Override
    public EObject resolve(URI uri, EObject context)
    {
        if (BmUriUtil.isBmUri(uri))
        {
            return getId().equals(uri.authority()) ? topObjects.get(uri.segment(0)) : null;
        }
        return resourceSet.getEObject(uri, false);
    }

    @Override
    public IBmObject getTopObjectByFqn(String fqn)
    {
        return topObjects.get(fqn);
    }

    @Override
    public <T> T toTransactionObject(T object)
    {
        return object;
    }

    @Override
    public void commit()
    {
        transaction.remove();
    }

    @Override
    public void rollback()
    {
        // A rollback here only forgets the thread's transaction. Any change made through it stays
        // in the live model and in the changed set, so the next save still writes it. Rolling back
        // a transaction normally discards its changes.
        transaction.remove();
    }

    @Override
    public EReference getReference(EObject property)
    {
        Map.Entry<BmObject, EReference> owner = findOwner(property);
        return owner == null ? null : owner.getValue();
    }

    @Override
    public <T> T getOwner(EObject property, Class<T> ownerClass)
    {
        Map.Entry<BmObject, EReference> owner = findOwner(property);
        return owner == null ? null : ownerClass.cast(owner.getKey());
    }

    /** The top object whose single reference holds the property, with that reference. */
    private Map.Entry<BmObject, EReference> findOwner(EObject property)
    {
        for (BmObject owner : topObjects.values())
        {
            for (EReference reference : owner.eClass().getEAllReferences())
            {
                if (!reference.isMany() && owner.eGet(reference, false) == property)
                {
                    return Map.entry(owner, reference);
                }
            }
        }
        return null;
    }

    @Override
    public Iterable<IEObjectDescription> getEObjectIndexByType(EClass type, QualifiedName name, boolean ignoreCase)
    {
        List<IEObjectDescription> result = new ArrayList<>();
        topObjects.forEach((fqn, object) -> {
            QualifiedName objectName = QualifiedName.create(fqn.split("\\.")); //$NON-NLS-1$
            if (type.isInstance(object) && (ignoreCase ? objectName.equalsIgnoreCase(name) : objectName.equals(name)))
            {
                result.add(EObjectDescription.create(objectName, object));
            }
        });
        return result;
    }

    /** An external property file, loaded as an object of its owner's reference type with the file's text. */
    private final class ExternalPropertyResource
        extends ResourceImpl
    {
        ExternalPropertyResource(URI uri)
        {
            super(uri);
        }

        @Override
        protected void doLoad(InputStream contents, Map<?, ?> options) throws IOException
        {
            EReference reference = getExternalPropertyReference(paths.getFqn(
                ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(getURI().toPlatformString(true)))));
            if (reference == null)
            {
                throw new IOException("Not an external property: " + getURI()); //$NON-NLS-1$
            }
            EObject property = EcoreUtil.create(reference.getEReferenceType());
            property.eSet(property.eClass().getEStructuralFeature("text"), //$NON-NLS-1$
                new String(contents.readAllBytes(), StandardCharsets.UTF_8));
            getContents().add(property);
        }
    }

    /** Writes a bm:// reference as the path of the top object's file. */
    private final class BmUriHandler
        extends URIHandlerImpl
    {
        @Override
        public URI deresolve(URI uri)
        {
            String path = BmUriUtil.isBmUri(uri) ? paths.getFilePath(uri.segment(0)) : null;
            return super.deresolve(path == null ? uri
                : URI.createPlatformResourceURI(uri.authority() + '/' + path, true).appendFragment("/")); //$NON-NLS-1$
        }
    }
}
