// Stand-in for the host IDE's project services. A configuration project is a workspace project with
// DT-INF/PROJECT.PMF (its Runtime-Version) and src/Configuration/Configuration.mdo. A project is
// started while it is open; exclusive operations are handles kept until they are ended.
package host.stub;

import com._1c.g5.v8.derived.IDerivedDataManager;
import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProject;
import com._1c.g5.v8.dt.core.platform.IConfigurationProjectManager;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassFactory;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * Keeps one lazily created state per workspace project, serving as both its project handle and its
 * derived data manager; exclusive operations are opaque handles held in a set, and ending one not
 * held throws IllegalStateException. A project counts as started while open and as a configuration
 * project while DT-INF/PROJECT.PMF exists, its configuration being the Configuration top object of
 * its model. create makes and opens the project, then writes the manifest with Runtime-Version and
 * the configuration as UTF-8 XMI, making missing parent folders first; getRuntimeVersion reads
 * that attribute back and wraps read failures in IllegalStateException. getProject of an object
 * takes segment 1 of a platform resource URI, so platform:/resource/Shop/src/x.mdo gives Shop.
 */
public class Projects
    implements IDtProjectManager, IDerivedDataManagerProvider, IWorkspaceOrchestrator, IV8ProjectManager,
    IConfigurationProjectManager, IRuntimeVersionSupport, IResourceLookup
{
    private static final String MANIFEST = "DT-INF/PROJECT.PMF"; //$NON-NLS-1$

    private static final String RUNTIME_VERSION = "Runtime-Version"; //$NON-NLS-1$

    private final Map<IProject, ProjectState> states = new ConcurrentHashMap<>();

    private final Set<Object> operations = ConcurrentHashMap.newKeySet();

    private final IBmModelManager models;

    public Projects(IBmModelManager models)
    {
        this.models = models;
    }

    @Override
    public IDtProject getDtProject(IProject project)
    {
        return states.computeIfAbsent(project, p -> new ProjectState());
    }

    @Override
    public IDerivedDataManager get(IProject project)
    {
        return states.computeIfAbsent(project, p -> new ProjectState());
    }

    @Override
    public Object beginExclusiveOperation(String name, List<IDtProject> projects, ProjectPipelineJob job)
    {
        Object operation = new Object[] { name, projects, job };
        operations.add(operation);
        return operation;
    }

    @Override
    public void endOperation(Object operation)
    {
        if (!operations.remove(operation))
        {
            throw new IllegalStateException("The operation is not running"); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isStarted(IProject project)
    {
        return project.isOpen();
    }

    @Override
    public IV8Project getProject(IProject project)
    {
        return project.getFile(MANIFEST).exists() ? new ConfigurationProject(project) : null;
    }

    @Override
    public IProject getProject(EObject object)
    {
        Resource resource = object.eResource();
        URI uri = resource == null ? null : resource.getURI();
        return uri != null && uri.isPlatformResource() ? ResourcesPlugin.getWorkspace().getRoot().getProject(uri.segment(1))
            : null;
    }

    @Override
    public IProject create(String name, Version version, Configuration configuration, IProgressMonitor monitor)
        throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(monitor);
        project.open(monitor);
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
        manifest.getMainAttributes().putValue(RUNTIME_VERSION, version.toString());
        Resource resource = new XMIResourceImpl(URI.createURI(Paths.CONFIGURATION_PATH));
        resource.getContents().add(configuration);
        try
        {
            ByteArrayOutputStream manifestContents = new ByteArrayOutputStream();
            manifest.write(manifestContents);
            createFile(project.getFile(MANIFEST), manifestContents.toByteArray());
            ByteArrayOutputStream configurationContents = new ByteArrayOutputStream();
            resource.save(configurationContents, Map.of(XMLResource.OPTION_ENCODING, StandardCharsets.UTF_8.name()));
            createFile(project.getFile(Paths.CONFIGURATION_PATH), configurationContents.toByteArray());
        }
        catch (IOException e)
        {
            throw new CoreException(Status.error(e.getMessage(), e));
        }
        return project;
    }

    private static void createFile(IFile file, byte[] contents) throws CoreException
    {
        createFolder(file.getParent());
        file.create(new ByteArrayInputStream(contents), true, null);
    }

    private static void createFolder(IContainer container) throws CoreException
    {
        if (container instanceof IFolder && !container.exists())
        {
            createFolder(container.getParent());
            ((IFolder)container).create(true, true, null);
        }
    }

    @Override
    public Version getRuntimeVersion(IProject project)
    {
        try (InputStream contents = project.getFile(MANIFEST).getContents())
        {
            return new Version(new Manifest(contents).getMainAttributes().getValue(RUNTIME_VERSION));
        }
        catch (CoreException | IOException e)
        {
            throw new IllegalStateException("No runtime version in " + project.getName(), e); //$NON-NLS-1$
        }
    }

    /** The configuration project: its configuration and compatibility mode from its model. */
    private final class ConfigurationProject
        implements IConfigurationProject
    {
        private final IProject project;

        ConfigurationProject(IProject project)
        {
            this.project = project;
        }

        @Override
        public Configuration getConfiguration()
        {
            return (Configuration)((Model)models.getModel(project)).getTopObjectByFqn("Configuration"); //$NON-NLS-1$
        }

        @Override
        public String getCompatibilityMode()
        {
            return (String)getConfiguration()
                .eGet(MdClassFactory.CONFIGURATION.getEStructuralFeature("compatibilityMode")); //$NON-NLS-1$
        }
    }

    /** One project's handle and derived data state. */
    private static final class ProjectState
        implements IDtProject, IDerivedDataManager
    {
        private volatile boolean implicitWaiting = true;

        @Override
        public void disableImplicitWaiting()
        {
            implicitWaiting = false;
        }

        @Override
        public void enableImplicitWaiting()
        {
            implicitWaiting = true;
        }
    }
}
