/*
 * Imports the shared source project lazily, once per JVM, together with its English language
 * project. It gives each test a target project with a single language. It creates sessions and
 * synchronizers from the extension registry the same way Example does, so the tests exercise the
 * registered contributions. begin and end wrap a session in the same call order as Example.main,
 * and every test synchronizes between those two calls.
 */
package com.e1c.langtool.v8.dt.sync;

import com._1c.g5.v8.bm.core.BmObject;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.sync.ResourceSynchronizer;
import com.e1c.langtool.sync.SyncSessionFactory;

import host.example.Example;
import host.stub.HostActivator;
import host.stub.Model;
import host.stub.TranslatedConfigurationProject;
import host.stub.TranslatingProject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EObject;

/**
 * The sample source project Trade (Russian) and its English language project in the workspace, and the
 * translated projects, sessions and synchronizers of the tests, as the example host joins them.
 */
public final class Fixture
{
    public static final TranslateLanguage RU = new TranslateLanguage("ru"); //$NON-NLS-1$

    public static final TranslateLanguage EN = new TranslateLanguage("en"); //$NON-NLS-1$

    public static final TranslateLanguage DE = new TranslateLanguage("de"); //$NON-NLS-1$

    /**
     * One no-op monitor shared by every call.
     */
    public static final NullProgressMonitor MONITOR = new NullProgressMonitor();

    /**
     * Stays null until the first call to source(), and then holds the same project for every test.
     */
    private static TranslatingProject source;

    /**
     * Synchronized so that concurrent first calls import only once.
     */
    public static synchronized TranslatingProject source() throws Exception
    {
        if (source == null)
        {
            // The relative paths assume the working directory is a sibling of stubs.
            source = new TranslatingProject(Example.importProject(new File("../stubs/plugins/sample/Trade")), RU); //$NON-NLS-1$
            // Trade-en is imported too, because the language-variant tests read files from it by
            // project name.
            Example.importProject(new File("../stubs/plugins/sample/Trade-en")); //$NON-NLS-1$
        }
        return source;
    }

    public static TranslatedConfigurationProject translated(String name, TranslateLanguage language) throws Exception
    {
        // The given language is the target's only language and also its default.
        return new TranslatedConfigurationProject(source(), name, language, List.of(language));
    }

    /** A session of the registered factory. */
    public static BmSyncSession session(TranslatedConfigurationProject target) throws Exception
    {
        // Takes the first registered factory, and the cast assumes that factory produces
        // BmSyncSession instances.
        return (BmSyncSession)Example.<SyncSessionFactory> contributions(Example.SESSION_FACTORIES)
            .get(0)
            .createSynSession(target);
    }

    /** A session of the registered factory, with the project created and synchronization begun. */
    public static BmSyncSession begin(TranslatedConfigurationProject target) throws Exception
    {
        BmSyncSession session = session(target);
        // Runs in the same order as Example.main: the project is created before the operation
        // begins, and beforeSynchronizing runs inside it.
        session.createProject(MONITOR);
        session.beginSyncOperation();
        session.beforeSynchronizing(MONITOR);
        return session;
    }

    public static void end(BmSyncSession session)
    {
        // The returned statuses are ignored, so a failing step shows up only in later assertions.
        session.afterSynchronized(MONITOR);
        session.endSyncOperation();
    }

    public static ResourceSynchronizer synchronizer(String id) throws Exception
    {
        // Builds new instances from the registry on every call and picks the first with a matching
        // id; get throws if none matches.
        return Example.<ResourceSynchronizer> contributions(Example.SYNCHRONIZERS)
            .stream()
            .filter(synchronizer -> synchronizer.getId().equals(id))
            .findFirst()
            .get();
    }

    public static IFile sourceFile(String path) throws Exception
    {
        // Only a handle, so the file may not exist, as the missing-file test requires.
        return source().getProject().getFile(path);
    }

    /** A top object of a project's model. */
    public static BmObject topObject(IProject project, String fqn)
    {
        // A missing FQN gives null, which the reuse test relies on.
        return (BmObject)((Model)service(IBmModelManager.class).getModel(project)).getTopObjectByFqn(fqn);
    }

    public static Object get(EObject object, String feature)
    {
        return object.eGet(object.eClass().getEStructuralFeature(feature));
    }

    public static <T> T service(Class<T> type)
    {
        return HostActivator.service(type);
    }

    public static String read(IFile file) throws Exception
    {
        try (InputStream contents = file.getContents())
        {
            // Reads the whole file and decodes it as UTF-8, closing the stream afterwards.
            return new String(contents.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private Fixture()
    {
    }
}
