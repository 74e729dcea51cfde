/*
 * Tests the synchronization session for a configuration project translated from Russian to
 * English, run inside the framework. Fixture builds each session for a
 * TranslatedConfigurationProject target. Some tests call createProject directly. Others go through
 * Fixture.begin and Fixture.end, then check the workspace project, delayed files, the sync cache
 * and the staging folders in the temp directory. Files and paths are stored or recorded before the
 * session ends, because the effects the tests check are only expected after the end.
 */
package com.e1c.langtool.v8.dt.sync;

import static com.e1c.langtool.v8.dt.sync.Fixture.EN;
import static com.e1c.langtool.v8.dt.sync.Fixture.MONITOR;
import static com.e1c.langtool.v8.dt.sync.Fixture.RU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com._1c.g5.v8.dt.core.platform.IConfigurationProject;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.sync.SyncCacheProvider;
import com.e1c.langtool.sync.SyncSession;
import com.e1c.langtool.v8.dt.internal.sync.ConfigurationSyncSession;

import host.stub.TranslatedConfigurationProject;
import host.stub.TranslatingProject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class SyncSessionTest
{
    @Test
    public void sessionOfTheRegisteredFactoryCreatesTheProjectAsDescribed() throws Exception
    {
        TranslatedConfigurationProject target = Fixture.translated("CreatedEn", EN);
        SyncSession session = Fixture.session(target);
        assertTrue(session instanceof ConfigurationSyncSession);

        assertEquals(Status.OK_STATUS, session.createProject(MONITOR));

        // Reads the created configuration back through the project manager to check the name given
        // to the target and its English script variant. It also checks the compatibility mode and
        // the runtime version set for the new project.
        IConfigurationProject project =
            (IConfigurationProject)Fixture.service(IV8ProjectManager.class).getProject(target.getProject());
        EObject configuration = project.getConfiguration();
        assertEquals("CreatedEn", configuration.eGet(configuration.eClass().getEStructuralFeature("name")));
        assertEquals("ENGLISH", configuration.eGet(configuration.eClass().getEStructuralFeature("scriptVariant")));
        assertEquals("8.3.20", project.getCompatibilityMode());
        assertEquals(new Version("8.3.24"),
            Fixture.service(IRuntimeVersionSupport.class).getRuntimeVersion(target.getProject()));
    }

    @Test
    public void createProjectCancelsWhenTheSourceIsNoLongerTranslating() throws Exception
    {
        // Only a handle for "Closed" is taken here, so the source is not an open translating
        // project. Creation must then return CANCEL_STATUS and leave no target project.
        IProject closed = ResourcesPlugin.getWorkspace().getRoot().getProject("Closed");
        TranslatedConfigurationProject target = new TranslatedConfigurationProject(new TranslatingProject(closed, RU),
            "CancelledEn", EN, List.of(EN));

        SyncSession session = Fixture.session(target);

        assertEquals(Status.CANCEL_STATUS, session.createProject(MONITOR));
        assertFalse(target.getProject().exists());
    }

    @Test
    public void createProjectReopensAClosedProject() throws Exception
    {
        TranslatedConfigurationProject target = Fixture.translated("ReopenedEn", EN);
        SyncSession session = Fixture.session(target);
        session.createProject(MONITOR);
        // Closing the project after the first creation makes the second createProject take the
        // reopen path instead of creating the project again.
        target.getProject().close(MONITOR);

        assertEquals(Status.OK_STATUS, session.createProject(MONITOR));
        assertTrue(target.getProject().isOpen());
    }

    @Test
    public void lifecycleMovesStoredFilesAndMakesFoldersOfRecordedResources() throws Exception
    {
        TranslatedConfigurationProject target = Fixture.translated("LifecycleEn", EN);
        BmSyncSession session = Fixture.begin(target);
        IFile stored = target.getProject().getFile("src/Stored/File.txt");
        // The content is held back at this point; the assertion below expects it at the stored
        // path only after the session ends.
        session.storeDelayedFiles(stored, new ByteArrayInputStream("stored".getBytes(StandardCharsets.UTF_8)));
        // Records an object path in the target's sync cache; ending the session is expected to
        // create the folder that holds that path.
        Fixture.service(SyncCacheProvider.class).getSyncCache(target).add(new Path("src/Recorded/Object/Object.mdo"));

        Fixture.end(session);

        assertEquals("stored", Fixture.read(stored));
        assertTrue(target.getProject().getFolder("src/Recorded/Object").exists());
    }

    @Test
    public void aFailedMoveStillDeletesTheStagingFolder() throws Exception
    {
        // A snapshot of the "sync_" folders taken before the session. If the set is equal
        // afterwards, the staging folder made for this session has been removed despite the
        // failure.
        Set<String> before = stagingFolders();
        TranslatedConfigurationProject target = Fixture.translated("FailedMoveEn", EN);
        BmSyncSession session = Fixture.begin(target);
        // An empty project description: the refresh after the move cannot read it and fails.
        session.storeDelayedFiles(target.getProject().getFile(".project"), new ByteArrayInputStream(new byte[0]));

        // afterSynchronized is called directly rather than through Fixture.end so its error status
        // can be checked. endSyncOperation then closes the operation.
        IStatus status = session.afterSynchronized(MONITOR);
        session.endSyncOperation();

        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals(before, stagingFolders());
    }

    private static Set<String> stagingFolders()
    {
        // Lists the names of entries in the system temp directory that start with "sync_".
        return Set.of(new File(System.getProperty("java.io.tmpdir")).list((folder, name) -> name.startsWith("sync_"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void asIsCopyLandsAtTheSameProjectRelativePath() throws Exception
    {
        TranslatedConfigurationProject target = Fixture.translated("AsIsEn", EN);
        BmSyncSession session = Fixture.begin(target);
        IFile source = Fixture.sourceFile("src/Docs/Readme.txt");

        // The returned collection is copied before the session ends. It should hold exactly one
        // file, at the same project-relative path "src/Docs/Readme.txt" in the target.
        Object result = List.copyOf(Fixture.synchronizer(AsIsResourceSynchronizer.ID)
            .synchronize(source, Fixture.source(), target, session, MONITOR));
        Fixture.end(session);

        IFile copy = target.getProject().getFile(source.getProjectRelativePath());
        assertEquals(List.of(copy), result);
        // Contents are compared after the session ends, so the copy has its final bytes.
        assertEquals(Fixture.read(source), Fixture.read(copy));
    }
}
