// Stand-in for the translation tool that drives this plug-in: imports a source project and its
// language projects into the workspace, describes the translated project from its arguments, finds
// the session factory and the synchronizers through the extension registry, and synchronizes every
// file under the source project's src/ folder, recording each result in the sync cache.
package host.example;

import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.sync.ResourceSynchronizer;
import com.e1c.langtool.sync.SyncCache;
import com.e1c.langtool.sync.SyncCacheProvider;
import com.e1c.langtool.sync.SyncSession;
import com.e1c.langtool.sync.SyncSessionFactory;
import com.e1c.langtool.v8.dt.sync.AsIsResourceSynchronizer;

import host.metadata.ManagerModuleSynchronizer;
import host.stub.HostActivator;
import host.stub.TranslatedConfigurationProject;
import host.stub.TranslatingProject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

public final class Example
{
    public static final String SESSION_FACTORIES = "com.e1c.langtool.sync.sessionFactories"; //$NON-NLS-1$

    public static final String SYNCHRONIZERS = "com.e1c.langtool.sync.synchronizers"; //$NON-NLS-1$

    /**
     * Arguments: the source project folder, its language, the translated project's name, then its
     * languages, the default one first. The language project of each is the folder beside the source
     * one named source-code (Trade-en).
     */
    public static void main(String[] args) throws Exception
    {
        File folder = new File(args[0]);
        TranslatingProject source = new TranslatingProject(importProject(folder), new TranslateLanguage(args[1]));
        List<TranslateLanguage> languages = new ArrayList<>();
        for (String code : Arrays.copyOfRange(args, 3, args.length))
        {
            languages.add(new TranslateLanguage(code));
            File languageFolder = new File(folder.getAbsoluteFile().getParentFile(), folder.getName() + '-' + code);
            if (languageFolder.isDirectory())
            {
                importProject(languageFolder);
            }
        }
        TranslatedConfigurationProject target =
            new TranslatedConfigurationProject(source, args[2], languages.get(0), languages);
        SyncSession session =
            Example.<SyncSessionFactory> contributions(SESSION_FACTORIES).get(0).createSynSession(target);
        IProgressMonitor monitor = new NullProgressMonitor();
        print("createProject", session.createProject(monitor)); //$NON-NLS-1$
        session.beginSyncOperation();
        try
        {
            print("beforeSynchronizing", session.beforeSynchronizing(monitor)); //$NON-NLS-1$
            synchronizeAll(source, target, session, monitor);
            print("afterSynchronized", session.afterSynchronized(monitor)); //$NON-NLS-1$
        }
        finally
        {
            session.endSyncOperation();
        }
        System.out.println("Translated project " + target.getProject().getLocation() + ':'); //$NON-NLS-1$
        target.getProject().accept(resource -> {
            if (resource instanceof IFile)
            {
                System.out.println("  " + resource.getProjectRelativePath()); //$NON-NLS-1$
            }
            return true;
        });
    }

    /** Copies the folder into the workspace as a project of the same name, unless it is there already. */
    public static IProject importProject(File folder) throws IOException, CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(folder.getName());
        if (!project.exists())
        {
            Path target = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve(folder.getName());
            try (Stream<Path> paths = Files.walk(folder.toPath()))
            {
                for (Path path : (Iterable<Path>)paths::iterator)
                {
                    Files.copy(path, target.resolve(folder.toPath().relativize(path).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
                }
            }
            project.create(null);
        }
        project.open(null);
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
        return project;
    }

    /** Creates the classes contributed at an extension point. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> contributions(String extensionPoint) throws CoreException
    {
        List<T> result = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPoint))
        {
            result.add((T)element.createExecutableExtension("class")); //$NON-NLS-1$
        }
        return result;
    }

    /** The synchronizer of a file: .mdo, .html and .bsl files are model objects, any other is copied. */
    public static String route(IFile file)
    {
        switch (String.valueOf(file.getFileExtension()))
        {
            case "mdo": //$NON-NLS-1$
                return "com.e1c.langtool.v8.dt.sync.BmObjectDefault"; //$NON-NLS-1$
            case "html": //$NON-NLS-1$
                return "com.e1c.langtool.v8.dt.sync.ReplacebleExternalProperty"; //$NON-NLS-1$
            case "bsl": //$NON-NLS-1$
                return ManagerModuleSynchronizer.ID;
            default:
                return AsIsResourceSynchronizer.ID;
        }
    }

    /** Synchronizes every file under src/ through its synchronizer and records the results. */
    public static void synchronizeAll(TranslatingProject source, TranslatedConfigurationProject target,
        SyncSession session, IProgressMonitor monitor) throws CoreException
    {
        Map<String, ResourceSynchronizer> synchronizers = new TreeMap<>();
        Example.<ResourceSynchronizer> contributions(SYNCHRONIZERS).forEach(s -> synchronizers.put(s.getId(), s));
        SyncCache cache = HostActivator.service(SyncCacheProvider.class).getSyncCache(target);
        List<IFile> files = new ArrayList<>();
        source.getProject().getFolder("src").accept(resource -> { //$NON-NLS-1$
            if (resource instanceof IFile)
            {
                files.add((IFile)resource);
            }
            return true;
        });
        for (IFile file : files)
        {
            Collection<IResource> result =
                synchronizers.get(route(file)).synchronize(file, source, target, session, monitor);
            result.forEach(resource -> cache.add(resource.getProjectRelativePath()));
            System.out.println(file.getProjectRelativePath() + " -> " //$NON-NLS-1$
                + result.stream().map(r -> r.getProjectRelativePath().toString()).collect(Collectors.joining(", "))); //$NON-NLS-1$
        }
    }

    private static void print(String step, IStatus status)
    {
        System.out.println(step + ": " + status); //$NON-NLS-1$
    }

    private Example()
    {
    }
}
