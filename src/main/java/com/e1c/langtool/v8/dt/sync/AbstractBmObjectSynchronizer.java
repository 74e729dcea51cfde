/*
 * Copies a BM object that stands behind a source file into the translated project's BM model,
 * inside a platform task, and returns the target file that will hold the copy. The public
 * synchronize resolves the EMF object for the file and requires a BmSyncSession. It then runs
 * WriteCopyBmTask, either in the session's batch session or in the global editing context.
 * copyBmObject builds a BmObjectCopier, copies the object, then copies its references, and can
 * walk source and copy containments in parallel to record translation key mappings. After a copy
 * succeeds, the converter manager may also record the mapping from the source path to the target
 * path.
 */
package com.e1c.langtool.v8.dt.sync;

import com._1c.g5.v8.bm.core.BmObject;
import com._1c.g5.v8.bm.core.IBmNamespace;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmPlatformTransaction;
import com._1c.g5.v8.bm.integration.IBmPlatformTask;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupport;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.converter.IConverterManager;
import com.e1c.langtool.converter.IConverterService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.sync.ResourceSynchronizer;
import com.e1c.langtool.sync.SyncSession;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.internal.sync.SyncPlugin;
import com.e1c.langtool.v8.dt.sync.naming.TranslatedTopObjectFqnGenerator;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Provides MD object synchronizer based on BM engine
 */
public abstract class AbstractBmObjectSynchronizer implements ResourceSynchronizer {

	@Inject
	protected IBmModelManager modelManager;

	@Inject
	protected IQualifiedNameFilePathConverter qualifiedNameFilePathConverter;

	@Inject
	protected IRuntimeVersionSupport runtimeVersionSupport;

	@Inject
	private IProjectFileSystemSupportProvider projectFileSystemSupportProvider;
	
	@Inject
	private transient ITranslationFeatureKeyProvider featureKeyProvider;

	@Inject
	protected EmfObjectProvider emfObjectProvider;

	@Inject
	protected TranslatedTopObjectFqnGenerator fqnGenerator;

	@Inject
	private IConverterService converterService;

	@Inject
	private TranslationPreferences preferences;

	@Inject
	protected IFeatureSettingsService featureSettingsService;
	
	public Collection<IResource> synchronize(
			final IFile sourceFile, 
			final ITranslatingProject tranlatingProject,
			final ITranslatedProject translatedProject, 
			final SyncSession session, 
			final IProgressMonitor monitor) {

		// A linked set keeps insertion order, and every early return hands back this same empty
		// set, so callers get an empty collection rather than null for skipped files.
		final Collection<IResource> result = Sets.newLinkedHashSet();

		if (!sourceFile.isAccessible()) {
			return result;
		}

		// Only a BmSyncSession supplies the batch lock and translation provider used below, so any
		// other session type results in no work.
		if (!(session instanceof BmSyncSession)) {
			return result;
		}

		if (monitor.isCanceled()) {
			return result;
		}

		final EObject topObject = emfObjectProvider.getObjectByFile(sourceFile);
		if (topObject == null) {
			if (SyncPlugin.getDefault().isDebugging()) {
				System.out
						.println("EMF Object not found. Cannot synchronize file: " + sourceFile.getFullPath().toString());
			}

			return result;
		}

		final BmSyncSession bmSyncSesstion = (BmSyncSession) session;
		// EMF objects that are not BM objects are skipped and produce an empty result.
		if (topObject instanceof IBmObject) {
			final Object batchSessionlock = bmSyncSesstion.getBatchSessionLock();
			final IProjectTranslationProvider translationProvider = bmSyncSesstion.getTranslationProvider();
			final IProject sourceProject = tranlatingProject.getProject();
			final IFile target = synchronize((IBmObject) topObject, translatedProject.getProject(), sourceProject, sourceFile,
					batchSessionlock, translationProvider, monitor);

			if (target != null) {
				result.add(target);
				// The path mapping is stored only when the persistent key mapping cache is enabled
				// and the converter manager's language code equals the translated project's
				// default language code; otherwise the target file is still returned, but nothing
				// is recorded.
				if (preferences.getTranslationProperties(sourceProject).isEnablePersistentKeyMappingCache()) {
					final IConverterManager converterManager = converterService.getManager(sourceProject);
					final TranslateLanguage targetLanguage = converterManager.getLanguage();
					if (targetLanguage.getLanguageCode().equals(translatedProject.getDefaultLanguage().getLanguageCode())) {
						converterManager.updateConvertedKey(sourceFile.getProjectRelativePath(), target.getProjectRelativePath());
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Removal does nothing at this level and always returns an empty list; subclasses may override
	 * it.
	 */
	@Override
	public Collection<IFile> remove(
			final IFile sourceFile, 
			final ITranslatingProject tranlatingProject,
			final ITranslatedProject translatedProject, 
			final SyncSession session, 
			final IProgressMonitor monitor) {
		return Collections.emptyList();
	}

	protected IFile synchronize(
			IBmObject source,
			IProject targetProject,
			IProject sourceProject,
			IFile sourceFile,
			Object batchSessionLock,
			IProjectTranslationProvider translationProvider, 
			IProgressMonitor monitor) {

		if (monitor.isCanceled()) {
			return null;
		}

		// Without a batch lock, the copy runs as a standalone "Copy translation" task in the
		// global editing context; with a lock, it joins the session's batch session. Apart from
		// cancellation, the result is whatever the task returns.
		if (null == batchSessionLock) {
			return modelManager.getGlobalEditingContext().execute("Copy translation", null, null,
					new WriteCopyBmTask(source, translationProvider, targetProject, sourceProject, sourceFile));
		}

		return modelManager.executeInBatchSession(batchSessionLock,
				new WriteCopyBmTask(source, translationProvider, targetProject, sourceProject, sourceFile));
	}

	/**
	 * The task converts the source into an object bound to the running transaction before copying,
	 * then works out which file in the target project the copy belongs to.
	 */
	private final class WriteCopyBmTask implements IBmPlatformTask<IFile> {

		private final IBmObject source;
		private final IProjectTranslationProvider translationProvider;
		private final IProject targetProject;
		private final IProject sourceProject;
		private final IFile sourceFile;

		public WriteCopyBmTask(
				IBmObject source,
				final IProjectTranslationProvider translationProvider,
				final IProject targetProject,
				final IProject sourceProject,
				final IFile sourceFile) {
			super();
			this.source = source;
			this.translationProvider = translationProvider;
			this.targetProject = targetProject;
			this.sourceProject = sourceProject;
			this.sourceFile = sourceFile;
		}

		@Override
		public IFile execute(IBmPlatformTransaction transaction) {
			IBmObject bmObject = transaction.toTransactionObject(source);
			bmObject = copyBmObject(bmObject, targetProject, transaction, translationProvider);

			IFile file = null;
			// Nested objects, and top objects without an FQN, cannot be mapped by name, so the
			// project's file system support is asked instead; any failure is rethrown as a
			// RuntimeException naming the object, its class and the source file.
			if (!bmObject.bmIsTop() || bmObject.bmGetFqn() == null) {
				// if we have not fqn, we must use file system provider
				try {
					final IProjectFileSystemSupport fss = projectFileSystemSupportProvider
							.getProjectFileSystemSupport(targetProject);
					file = fss.getFile(bmObject);
				} catch (final Exception e) {
					String errorMessage = "Cannot define file path for synchronized object: {0}. class: {1}, source file: {2}";
					errorMessage = MessageFormat.format(errorMessage, bmObject, bmObject.getClass(),
							sourceFile.getFullPath());
					throw new RuntimeException(errorMessage, e);
				}

			} else {
				// The path comes from the copy's FQN, but the source file's extension wins; for
				// example, a converted path "a/b.ext1" with source extension "ext2" becomes
				// "a/b.ext2". A source file with no extension leaves the converted path unchanged.
				IPath filePath = new Path(qualifiedNameFilePathConverter.getFilePath(bmObject.bmGetFqn()));
				final String sourceFileExtension = sourceFile.getFileExtension();
				if (sourceFileExtension != null && !sourceFileExtension.equals(filePath.getFileExtension())) {
					// use the extension of the source file
					final IPath basePath = filePath.removeFileExtension();
					filePath = basePath.addFileExtension(sourceFile.getFileExtension());
				}
				file = targetProject.getFile(filePath);
			}
			return file;
		}
	}

	/**
	 * Copies the object tree first and its references as a separate second step, then optionally
	 * fills the key mapping cache, and finally renames the top object's FQN when the copier
	 * produced a different translated one.
	 */
	protected IBmObject copyBmObject(
			final IBmObject source,
			final IProject targetProject,
			final IBmPlatformTransaction transaction,
			final IProjectTranslationProvider translationProvider) {

		// The project and runtime version come from the translation provider's project, not from
		// targetProject.
		IProject project = translationProvider.getProject().getProject();
		final Version runtimeVersion = runtimeVersionSupport.getRuntimeVersion(project);
		final BmObjectCopier copier = createNewCopier(project, transaction, source, translationProvider, targetProject,
				runtimeVersion);

		IBmObject copy = (IBmObject) copier.copy(source);
		copier.copyReferences();

		final IProject sourceProject = translationProvider.getProject().getSourceProject().getProject(); 
		// This cache switch is read for the source project of the provider's project, the same
		// switch that the public synchronize checks.
		if (preferences.getTranslationProperties(sourceProject).isEnablePersistentKeyMappingCache()) {
			traverseEObject(source, copy, translationProvider);
		}

		// Only a top object that already has an FQN is renamed, and only when its FQN differs from
		// the copier's translated FQN.
		if (copy.bmIsTop() && copy.bmGetFqn() != null && !copy.bmGetFqn().equals(copier.getTranslatedTopObjectFqn())) {
			transaction.updateTopObjectFqn(copy, copier.getTranslatedTopObjectFqn());
		}

		return copy;
	}
	
	/**
	 * First records a key mapping if the reference is an interface feature on the copy. It then
	 * descends into the referenced values. A single EObject is followed directly. Lists are paired
	 * by index, so lists of unequal size are skipped entirely to avoid matching the wrong
	 * elements. Elements that are not EObjects are ignored.
	 */
	private void handleEReference(EObject source,EObject copy,EReference ref,IProjectTranslationProvider translationProvider) {
		if (featureSettingsService.isInterfaceFeature(ref, copy)) {
			final EFeatureSettings featureSettings = featureSettingsService.getSettings(ref, copy);
			if (featureSettings != null && featureSettings.isInterface()) {
				updateKeyMappingCache(source, copy, featureSettings, translationProvider);
			}
		}

		Object sourceValue = source.eGet(ref);
		Object copyValue = copy.eGet(ref);

		if (sourceValue instanceof EObject && copyValue instanceof EObject) {
			traverseEObject((EObject) sourceValue, (EObject) copyValue, translationProvider);
			return;
		}

		if (sourceValue instanceof List && copyValue instanceof List) {
			List<?> sourceCollection = (List<?>) sourceValue;
			List<?> copyCollection = (List<?>) copyValue;

			int size = sourceCollection.size();
			if (size != copyCollection.size()) {
				return;
			}

			for (int i = 0; i < size; i++) {
				Object sourceKey = sourceCollection.get(i);
				Object copyKey = copyCollection.get(i);

				if (sourceKey instanceof EObject && copyKey instanceof EObject) {
					traverseEObject((EObject) sourceKey, (EObject) copyKey, translationProvider);
				}
			}
		}
	}

	/**
	 * Visits every containment reference of the copy's class, including inherited ones, applying
	 * it to both objects; through handleEReference this recurses over the whole containment tree.
	 * It assumes source and copy share a compatible class.
	 */
	private void traverseEObject(final EObject source, final EObject copy, IProjectTranslationProvider translationProvider) {

		final EList<EReference> containments = copy.eClass().getEAllContainments();
		for (EReference ref : containments) {
			handleEReference(source, copy, ref, translationProvider);
		}
	}

	/**
	 * Returns without recording anything when the converter language differs from the provider's
	 * default language, when either object is not a BmObject, or when no file path exists for the
	 * source's top object. Otherwise it maps the source feature key to the result key under that
	 * file path.
	 */
	private void updateKeyMappingCache(
			final EObject sourceEObject,
			final EObject resultEObject,
			final EFeatureSettings featureSettings,
			final IProjectTranslationProvider translationProvider) {

		final IProject sourceProject = translationProvider.getProject().getSourceProject().getProject(); 
		final IConverterManager converterManager = converterService.getManager(sourceProject);
		final TranslateLanguage defaultLanguage = translationProvider.getProject().getDefaultLanguage();
		final TranslateLanguage currentLanguage = converterManager.getLanguage();
		if (!currentLanguage.getLanguageCode().equals(defaultLanguage.getLanguageCode())) {
			return;
		}

		if (sourceEObject instanceof BmObject && resultEObject instanceof BmObject) {
			final BmObject sourceBmObject = (BmObject) sourceEObject; 
			final BmObject sourceTopObject= sourceBmObject.bmGetTopObject();
			final String fqn = sourceTopObject.bmGetFqn();
			final EClass eClass = sourceTopObject.eClass();
			
			final IPath filePath = qualifiedNameFilePathConverter.getFilePath(fqn, eClass);
			if (filePath == null) {
				return;
			}
			
			final FeatureKey sourceFeatureKey = featureKeyProvider.getFeatureKey(sourceEObject, featureSettings);
			FeatureKey resultFeatureKey = featureKeyProvider.getFeatureKey(resultEObject, featureSettings);
			// When the top FQN has more than one dot-separated part and the result key starts with
			// the FQN's first part, the result key keeps the source key's first segment. Example:
			// source [s1,s2,s3] with count 3 gives skipLast(2) = [s1]; result [r1,r2,r3] gives
			// skipFirst(1) = [r2,r3]; combined, they give [s1,r2,r3].
			final String [] fqnParts = fqn.split("\\.");
			if (fqnParts.length > 1) {
				if (resultFeatureKey.getFirstSegment().startsWith(fqnParts[0])) { 
					resultFeatureKey = sourceFeatureKey
							.skipLast(sourceFeatureKey.getSegmentCount() - 1)
							.append(resultFeatureKey.skipFirst(1));
				}
			}
			
			converterManager.updateConvertedValues(filePath, sourceFeatureKey, resultFeatureKey);
		}
	}
	
	/**
	 * The copier is created with new and then has its fields injected by the plugin's injector; it
	 * writes into the target project's BM namespace. The method is protected so that subclasses
	 * can supply their own copier.
	 */
	protected BmObjectCopier createNewCopier(
			final IProject project, 
			final IBmPlatformTransaction transaction, 
			final IBmObject source,
			final IProjectTranslationProvider translationProvider,
			final IProject targetProject, final Version runtimeVersion) {
		
		IBmNamespace bmTargetNamespace = modelManager.getBmNamespace(targetProject);
		BmObjectCopier copier = new BmObjectCopier(project, transaction, source, translationProvider, bmTargetNamespace, runtimeVersion);
		SyncPlugin.getDefault().getInjector().injectMembers(copier);
		return copier;
	}
}
