/*
 * Copies the bytes of an external property file into the session for the target file. When the
 * project's default language is changed, a language-suffixed copy from the language project is
 * preferred. synchronize resolves the file through getSourceFile and cancels if the file is
 * missing or unreadable; otherwise it streams the file to storeDelayedFiles. The project manager
 * needed for the lookup is fetched lazily from the plugin injector.
 */
package com.e1c.langtool.v8.dt.sync;

import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.internal.sync.SyncPlugin;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;

/** Synchronizer which copies the content of the external property file
 * (or its translated variant for the default language) to the target file.
 */
public class ReplacebleExternalPropertySynchronizer extends AbstractExternalPropertySynchronizer
{
	private static final String ID = "com.e1c.langtool.v8.dt.sync.ReplacebleExternalProperty"; //$NON-NLS-N$
	
	protected static final String FILE_NAME_SEGMENT_SPLITTER = "_";
	
	private ITranslatingProjectManager translatingProjectManager;

	public String getId() {
		return ID;
	}

	@Override
	protected IStatus synchronize(IFile sourceFile, EObject owner, 
			IProject target, IFile targetFile, BmSyncSession bmSession, 
			IProjectTranslationProvider translationProvider, IProgressMonitor monitor)
	{
		IFile file = getSourceFile(sourceFile, translationProvider);
		// A missing resolved file cancels the synchronization rather than reporting an error.
		if (file.exists() == false)
		{
			return Status.CANCEL_STATUS;
		}
		
		// try-with-resources closes the stream once storeDelayedFiles returns; read and core
		// errors are logged and turned into CANCEL_STATUS.
		try (InputStream inputStream = file.getContents()) 
		{
			bmSession.storeDelayedFiles(targetFile, inputStream);
		}
		catch (CoreException | IOException e)
		{
			SyncPlugin.logError(e);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
	
	protected IFile getSourceFile(IFile sourceFile, IProjectTranslationProvider translationProvider) 
	{
		// With the default language unchanged, the original file is used and no translated copy is
		// searched for.
		if (translationProvider.getProject().isChangeDefaultLanguage() == false)
		{
			return sourceFile;
		}
		TranslateLanguage language = translationProvider.getProject().getDefaultLanguage();
		
		if (sourceFile == null 
				|| StringUtils.isNullOrEmpty(language.getLanguageCode()))
		{
			return sourceFile;
		}
		   
		// Example with language code en: src/Forms/List.form loses its extension, List becomes
		// List_en, and the result src/Forms/List_en.form is looked up in the language project of
		// the source project.
		IPath translatedPath = sourceFile.getProjectRelativePath().removeFileExtension();
		String segment = translatedPath.lastSegment() + FILE_NAME_SEGMENT_SPLITTER + language.getLanguageCode();
		translatedPath = translatedPath.removeLastSegments(1).append(segment).addFileExtension(sourceFile.getFileExtension());
		
		IProject project = getTranslatingProjectManager().getLanguageProject(translationProvider.getProject().getSourceProject(), language);
			       
		IFile translatedFile = project.getFile(translatedPath);
		if (translatedFile.exists())
		{
			return translatedFile;
		}
		
		// When no translated copy exists, the original file is used as a fallback.
		return sourceFile;
	}
	
	private ITranslatingProjectManager getTranslatingProjectManager() 
	{
		if (this.translatingProjectManager == null)
		{
			// Resolved on first use and kept in the field, so later calls skip the injector
			// lookup.
			this.translatingProjectManager = SyncPlugin.getDefault().getInjector().getInstance(ITranslatingProjectManager.class);
		}
		return this.translatingProjectManager;
	}
}
