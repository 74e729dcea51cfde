/*
 * Manages one synchronization run against the translated project's BM model. The expected order is
 * as follows. beginSyncOperation takes exclusive BUILD operations on the source and target
 * projects. beforeSynchronizing creates a temp folder and opens a batch session, whose handle
 * synchronizers use as their lock. storeDelayedFiles stages file contents in that folder.
 * afterSynchronized creates folders, ends the batch session, moves the staged files into the
 * project, deletes the temp folder and begins a new target operation. endSyncOperation then
 * releases the source operation and the current target operation. The skipped and delayed-file
 * collections are concurrent, so several threads may add to them during a run.
 */
package com.e1c.langtool.v8.dt.sync;

import com._1c.g5.v8.bm.integration.IBatchSessionController;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.derived.IDerivedDataManager;
import com._1c.g5.v8.dt.common.FileUtil;
import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.sync.SyncCache;
import com.e1c.langtool.sync.SyncCacheProvider;
import com.e1c.langtool.v8.dt.internal.sync.SyncPlugin;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Default implementation of synchronize session based on BM engine
 */
public abstract class AbstractBmSyncSession implements BmSyncSession {

	/**
	 * Prefix for the name of the temporary staging directory.
	 */
	private static final String SYNC_PREFFIX = "sync_";
	private static final String MESSAGE_WAS_NOT_START_PROPERLY = "BmSyncSession was not start properly.";

	@Inject
	private IBmModelManager modelManager;

	@Inject
	private IDerivedDataManagerProvider derivedDataManagerProvider;
	
	@Inject
	private SyncCacheProvider cacheProvider;
	
	@Inject
	protected IDtProjectManager dtProjectManager;

	@Inject
	protected IWorkspaceOrchestrator workspaceOrchestrator;

	protected final ITranslatedProject translatedProject;
	protected IBmModel target;
	/**
	 * Handle returned by beginBatchSession; it stays null until beforeSynchronizing succeeds,
	 * which is what the assertions check.
	 */
	protected volatile Object session;

	private final Set<IPath> skipped = Sets.newConcurrentHashSet();
	/**
	 * Maps each target workspace file to its staged copy in tempFolder.
	 */
	private final Map<IFile, File> delayedFiles = Maps.newConcurrentMap();
	private volatile File tempFolder;

	private final Object waitLock = new Object();
	
	/**
	 * Handles of the exclusive workspace operations, kept so that the matching end calls can
	 * release them.
	 */
	volatile private Object sourceHandle;
	volatile private Object targetHandle;

	public AbstractBmSyncSession(
			final ITranslatedProject translatedProject) {
		this.translatedProject = translatedProject;
	}

	/**
	 * The source project is locked before the target. Each step waits up to five minutes for its
	 * project to start, but it proceeds even if the wait times out, because the result is not
	 * checked.
	 */
	public void beginSyncOperation() {
		beginSourceProjectOperation();
		beginMainTargetProjectOperation();
	}
	
	public void endSyncOperation() {
		endSourceProjectOperation();
		endTargetProjectOperation();
	}
	
	/**
	 * Cancellation returns before anything is created. A temp folder failure returns an error
	 * before the batch session opens, and afterSynchronized would then fail its assertions.
	 */
	public IStatus beforeSynchronizing(final IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		try {
			tempFolder = FileUtil.createTempDirectory(SYNC_PREFFIX);
		} catch (final IOException e) {
			return SyncPlugin.createErrorStatus("Cannot create temp directory for synchronizing", e);
		}

		target = modelManager.getModel(translatedProject.getProject());
		// The controller allows parallel and asynchronous saves and reacts to no callbacks.
		final BatchSessionController controller = new BatchSessionController();
		session = target.beginBatchSession(controller);

		return Status.OK_STATUS;
	}

	/**
	 * The steps run in this order: dispose the provider, create the parent folders, end the target
	 * operation and the batch session, and re-enable derived-data implicit waiting. Only after
	 * that are the staged files moved into the project. A new target operation is begun in every
	 * outcome, so endSyncOperation always has a handle to release. Folder creation errors are only
	 * logged.
	 */
	public IStatus afterSynchronized(final IProgressMonitor monitor) {

		Assert.isNotNull(target, MESSAGE_WAS_NOT_START_PROPERLY);
		Assert.isNotNull(session, MESSAGE_WAS_NOT_START_PROPERLY);

		getTranslationProvider().dispose();

		try {
			ResourcesPlugin.getWorkspace().run(m -> {
				createAllParentFolders(m);
			}, null, IWorkspace.AVOID_UPDATE, SubMonitor.convert(monitor));
		} catch (CoreException e) {
			SyncPlugin.logError(e);
		}
			
		endTargetProjectOperation();
		target.endBatchSession(session);
		endMainTargetProjectOperation();
		
		try {
			try {
				copyAllDelayedFilesToProject(monitor);
			} finally {
				// Delete the temporary folder, even when moving the files failed
				FileUtil.deleteRecursively(tempFolder);
			}
		} catch (final CoreException | IOException e) {
			return SyncPlugin.createErrorStatus("Cannot synchronize all files", e);
		} finally {
			beginWaitOnTargetProjectOperation();
		}

		return Status.OK_STATUS;
	}

	public Object getBatchSessionLock() {
		Assert.isNotNull(session, MESSAGE_WAS_NOT_START_PROPERLY);
		return session;
	}

	public Collection<IPath> getSkipped() {
		return skipped;
	}

	/**
	 * Stages content under tempFolder at the file's project-relative path; for example,
	 * "src/a/b.txt" goes to tempFolder/src/a/b.txt. Storing the same file again replaces both the
	 * staged content and the map entry. The stream is not closed here.
	 */
	public void storeDelayedFiles(final IFile file, final InputStream contents) throws IOException {
		Assert.isNotNull(tempFolder, "BmSyncSession was not start properly");
		final Path path = Paths.get(tempFolder.getAbsolutePath(), file.getProjectRelativePath().toPortableString());
		final File tempFile = path.toFile();
		final File parentFolder = tempFile.getParentFile();
		if (parentFolder != null) {
			parentFolder.mkdirs();
			Files.copy(contents, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			delayedFiles.put(file, tempFile);
		} else {
			throw new RuntimeException("Cannot store file content to folder");
		}
	}
		
	private void beginSourceProjectOperation() {
		final IProject sourceProject = translatedProject.getSourceProject().getProject();
		waitUntilStarted(sourceProject, Duration.ofMinutes(5));
		IDtProject sourceDtProject = dtProjectManager.getDtProject(sourceProject);
		
		sourceHandle = workspaceOrchestrator.beginExclusiveOperation("synchronize-source-Project",
				Lists.newArrayList(sourceDtProject), 
				ProjectPipelineJob.BUILD);
	}

	private void endSourceProjectOperation() {
		Assert.isNotNull(sourceHandle);
		try {
			workspaceOrchestrator.endOperation(sourceHandle);
		} catch (final Exception e) {
			SyncPlugin.logError(e);
		}
	}

	/**
	 * Besides the exclusive operation, implicit waiting on derived data is turned off for the
	 * target project until endMainTargetProjectOperation turns it back on.
	 */
	private void beginMainTargetProjectOperation() {
		final IProject targetProject = translatedProject.getProject();
		waitUntilStarted(targetProject, Duration.ofMinutes(5));
		final IDtProject targetDtProject = dtProjectManager.getDtProject(targetProject);
		
		targetHandle = workspaceOrchestrator.beginExclusiveOperation("synchronize-Project",
				Lists.newArrayList(targetDtProject), 
				ProjectPipelineJob.BUILD);
		
		IDerivedDataManager derivedDataManager = derivedDataManagerProvider.get(targetProject);
		derivedDataManager.disableImplicitWaiting();
	}
	
	/**
	 * Only re-enables implicit waiting; the target handle itself is released by
	 * endTargetProjectOperation.
	 */
	private void endMainTargetProjectOperation() {
		Assert.isNotNull(targetHandle);
		try {
			final IProject targetProject = translatedProject.getProject();
			IDerivedDataManager derivedDataManager = derivedDataManagerProvider.get(targetProject);
			derivedDataManager.enableImplicitWaiting();
		} catch (final Exception e) {
			SyncPlugin.logError(e);
		}
	}
	
	/**
	 * Begins a new exclusive operation and overwrites targetHandle; endSyncOperation later
	 * releases this one.
	 */
	private void beginWaitOnTargetProjectOperation() {
		final IProject targetProject = translatedProject.getProject();
		
		waitUntilStarted(targetProject, Duration.ofMinutes(5));
		final IDtProject targetDtProject = dtProjectManager.getDtProject(targetProject);
		
		targetHandle = workspaceOrchestrator.beginExclusiveOperation("synchronizeProject-wait-on",
				Lists.newArrayList(targetDtProject), 
				ProjectPipelineJob.BUILD);
	}
	
	private void endTargetProjectOperation() {
		Assert.isNotNull(targetHandle);
		try {
			workspaceOrchestrator.endOperation(targetHandle);
		} catch (final Exception e) {
			SyncPlugin.logError(e);
		}
	}

	/**
	 * Collects the parent path of every synchronized resource, removing duplicates through the
	 * set; for example, "a/b/c.x" gives "a/b". Single-segment paths are skipped because their
	 * parent is the project itself. Cancellation stops the loop early.
	 */
	private void createAllParentFolders(IProgressMonitor monitor) {

		final IProject targetProject = translatedProject.getProject();
		if (!targetProject.isAccessible()) {
			return;
		}

		final SyncCache cache = cacheProvider.getSyncCache(translatedProject);
		final Set<IPath> parentFolders = cache.allSynchronizedResources().stream().filter(p -> p.segmentCount() > 1)
				.map(p -> p.removeLastSegments(1)).collect(Collectors.toSet());

		Iterator<IPath> iterator = parentFolders.iterator();
		while (iterator.hasNext()) {
			if (monitor.isCanceled()) {
				return;
			}
			final IPath path = iterator.next();
			final IFolder folder = targetProject.getFolder(path);
			try {
				createParentFolders(folder);
			} catch (CoreException e) {
				SyncPlugin.logError(e);
			}
		}
	}

	/**
	 * Creates folders from the outermost down. A failed create is tolerated when the folder exists
	 * afterwards, as it does when it is created concurrently.
	 */
	private static final void createParentFolders(final IFolder folder) throws CoreException {
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) {
			createParentFolders((IFolder)parent);
		}
		
		if (!folder.exists()) {
			try {
				folder.create(true, true, null);
			} catch (final CoreException e) {
				if (!folder.exists()) {
					throw e;
				}
			}
		}
	}

	/**
	 * Runs under the target project's scheduling rule. Each existing target file is deleted, then
	 * replaced by moving in the staged file. An IOException is logged and the loop goes on with
	 * the next file. On cancellation, the loop returns before the refresh. The refresh lets the
	 * workspace see the files written through java.io.
	 */
	private void copyAllDelayedFilesToProject(IProgressMonitor monitor) throws CoreException {
		ResourcesPlugin.getWorkspace().run(m -> {
			Iterator<Map.Entry<IFile, File>> iterator = delayedFiles.entrySet().iterator();
			while (iterator.hasNext()) {
				if (m.isCanceled()) {
					return;
				}
				Map.Entry<IFile, File> entry = iterator.next();
				try {
					final File targetFile = entry.getKey().getLocation().toFile();
					final File targetFolder = targetFile.getParentFile();
					if (targetFolder != null) {
						targetFolder.mkdirs();
					}
					// Delete the existing target file first
					if (targetFile.exists()) {
						targetFile.delete();
					}
					com.google.common.io.Files.move(entry.getValue(), targetFile);
				} catch (final IOException e) {
					SyncPlugin.logError(e);
				}
			}

			translatedProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, m);
		}, translatedProject.getProject(), IWorkspace.AVOID_UPDATE, monitor);
	}

	/**
	 * Polls isStarted every 200 ms until it returns true or the deadline passes, and returns the
	 * last result, so it returns false on timeout.
	 */
	protected boolean waitUntilStarted(IProject project, final Duration waitDuration) {
		final long sleepInterval = 200;
		final long deadline = System.currentTimeMillis() + waitDuration.toMillis();

		boolean waitComplete = false;
		while (!(waitComplete = workspaceOrchestrator.isStarted(project))
				&& System.currentTimeMillis() < deadline) {
			try {
				synchronized (waitLock) {
					waitLock.wait(sleepInterval);
				}
			} catch (InterruptedException ex) {
				// Do nothing
			}
		}
		return waitComplete;
	}
	
	protected static final class BatchSessionController implements IBatchSessionController {

		@Override
		public void onBeforeEventProcessing() {
			return;
		}

		@Override
		public void onAfterSave() {
			return;
		}

		@Override
		public void onAfterEventProcessing() {
			return;
		}

		@Override
		public void onBeforeSave(int taskCount) {
			return;
		}

		@Override
		public boolean isParallelSaveAllowed() {
			return true;
		}

		@Override
		public boolean isAsyncSaveRequired() {
			return true;
		}
	}
}
