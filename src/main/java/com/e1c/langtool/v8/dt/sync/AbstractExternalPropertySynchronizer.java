/*
 * Synchronizes a file that holds an external property of a model object into the translated
 * project. It finds the object owning the source file and builds the target path from the owner's
 * translated FQN plus the last segment of the source file's FQN. The actual writing is handed to
 * the subclass's synchronize overload. The whole step runs inside a read-only model transaction
 * that is rolled back at the end, unless a subclass switches transactions off. On success the
 * target file is returned and the source-to-target key mapping may be recorded;
 * createParentFolders lets subclasses create missing folders.
 */
package com.e1c.langtool.v8.dt.sync;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com.e1c.langtool.converter.IConverterManager;
import com.e1c.langtool.converter.IConverterService;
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

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Синхронизатор внешних свойств.
 * Например атрибуты описания, ресурсы.
 * 
 * Для порождения файла используется TopObjectFqnGenerator, поэтому
 * схема наименования атрибутов не должна противоречить схеме наименования главных объектов.
 */
public abstract class AbstractExternalPropertySynchronizer
    implements ResourceSynchronizer
{
    @Inject
    protected IBmModelManager modelManager;
    
    @Inject 
    protected IQualifiedNameFilePathConverter qualifiedNameFilePathConverter;

    @Inject 
    protected IQualifiedNameConverter qualifiedNameConverter;

    @Inject
    protected EmfObjectProvider emfObjectProvider;

    @Inject
    protected TranslatedTopObjectFqnGenerator topObjectFqnGenerator;

    @Inject
    private IConverterService converterService;

    @Inject
    private TranslationPreferences preferences;


    @Override
    public Collection<IResource> synchronize(IFile sourceFile, ITranslatingProject sourceProject,
        ITranslatedProject target, SyncSession session, IProgressMonitor monitor)
    {
        // A linked set keeps insertion order; an empty result means nothing was synchronized.
        Set<IResource> result = Sets.newLinkedHashSet();
        // Inaccessible files, sessions of another type and a cancelled monitor all return the
        // empty result without any work.
        if (sourceFile.isAccessible()
            && session instanceof BmSyncSession && !monitor.isCanceled())
        {
            IProject project = sourceFile.getProject();
            IBmModel model = modelManager.getModel(project);
            IBmTransaction transaction = null;
            if (executeInTransaction())
            {
                // Read-only transaction on the source project's model; it is never committed, only
                // rolled back in the finally block.
                transaction = model.getEngine().beginReadOnlyTransaction(false);
            }
            try
            {
                EObject owner = emfObjectProvider.getOwnerByFile(sourceFile);
                if (owner == null)
                {
                    // Missing owners are reported only when the plugin runs in debug mode;
                    // otherwise the file is skipped silently.
                    if (SyncPlugin.getDefault().isDebugging())
                    {
                        System.out.println("Owner not found. Cannot synchronize file: " //$NON-NLS-1$
                            + sourceFile.getFullPath().toString());
                    }
                    return result;
                }
                BmSyncSession bmSession = (BmSyncSession)session;
                // FQN of the source file; its last segment names the property file inside the
                // owner and is reused for the target.
                QualifiedName fqn = qualifiedNameFilePathConverter.getFqn(sourceFile);
                if (fqn == null || fqn.isEmpty())
                {
                    if (SyncPlugin.getDefault().isDebugging())
                    {
                        System.out.println("FQN is empty. Cannot synchronize file: " //$NON-NLS-1$
                            + sourceFile.getFullPath().toString());
                    }
                    return result;
                }

                IProjectTranslationProvider translationProvider = bmSession.getTranslationProvider();
                String translatedFqn = topObjectFqnGenerator.generateFqn(owner, translationProvider);
                QualifiedName newFqn = null;
                String filePath = null;
                // Example: translated owner FQN "Catalog.Goods" and a source FQN ending in "Help"
                // give newFqn "Catalog.Goods.Help", which is then converted to a file path.
                if (translatedFqn != null)
                {
                    newFqn = qualifiedNameConverter.toQualifiedName(translatedFqn)
                     .append(fqn.getLastSegment());
                    filePath = qualifiedNameFilePathConverter.getFilePath(newFqn);
                }

                // filePath stays null when the owner has no translated FQN or the converter cannot
                // map newFqn to a path.
                if (filePath == null)
                {
                    if (SyncPlugin.getDefault().isDebugging())
                    {
                        System.out.println("Target file path is empty. Cannot synchronize file: " //$NON-NLS-1$
                            + sourceFile.getFullPath().toString());
                    }
                    return result;
                }

                IFile targetFile = target.getProject().getFile(filePath);
                // Checks to make sure that the computed file name matches the real one
                QualifiedName backconv = qualifiedNameFilePathConverter.getFqn(targetFile);
                if (newFqn != null && !newFqn.equals(backconv))
                {
                    // Compute file name using normal algorithm with translated config object name
                    filePath = qualifiedNameFilePathConverter.getFilePath(translatedFqn);
                    IPath path = new Path(filePath);

                    // Keep the source file name in the folder of the translated object
                    path = path.removeLastSegments(1)
                        .append(sourceFile.getFullPath().lastSegment()); 
                    targetFile = target.getProject().getFile(path);
                }
                String fileExtension = sourceFile.getFileExtension();
                // The target keeps the source file's extension; a source without extension leaves
                // the target name as computed.
                if (fileExtension != null && !fileExtension.equals(targetFile.getFileExtension()))
                {
                    IPath path = targetFile.getProjectRelativePath()
                        .removeFileExtension()
                        .addFileExtension(sourceFile.getFileExtension());
                    targetFile = target.getProject().getFile(path);
                }
                // The subclass does the actual synchronization; only an OK status adds the target
                // to the result.
                IStatus status = synchronize(sourceFile, owner, target.getProject(),
                    targetFile, bmSession, translationProvider, monitor);
                if (status.isOK())
                {
                    result.add(targetFile);
                    // The source-to-target path mapping is recorded only when the persistent key
                    // mapping cache is enabled and the converter's language is the target
                    // project's default language.
                    if (preferences.getTranslationProperties(project).isEnablePersistentKeyMappingCache())
                    {
                        IConverterManager manager = converterService.getManager(project);
                        TranslateLanguage language = manager.getLanguage();
                        if (language.getLanguageCode().equals(target.getDefaultLanguage().getLanguageCode()))
                        {
                            manager.updateConvertedKey(sourceFile.getProjectRelativePath(),
                                targetFile.getProjectRelativePath());
                        }
                    }
                }
            }
            finally
            {
                if (transaction != null)
                {
                    // Rolled back on every exit path, including the early returns above; a null
                    // transaction means executeInTransaction returned false.
                    transaction.rollback();
                }
            }
        }
        return result;
    }

    /**
     * Writes the property for owner into targetFile; the target path and owner are already
     * resolved by the caller. Runs inside the read-only transaction when one is used.
     */
    protected abstract IStatus synchronize(IFile sourceFile, EObject owner,
        IProject targetProject, IFile targetFile, BmSyncSession bmSession,
        IProjectTranslationProvider translationProvider, IProgressMonitor monitor);

    /**
     * Subclasses return false to run without a transaction; then nothing is begun or rolled back.
     */
    protected boolean executeInTransaction()
    {
        return true;
    }
    
    /**
     * Acts only when the file's parent is a folder that does not exist; a project as parent needs
     * nothing.
     */
    protected final static void createParentFolders(IFile file) throws CoreException
    {
        IContainer parent = file.getParent();
        if (parent instanceof IFolder && !parent.exists())
        {
            createParentFolders((IFolder)parent);
        }
    }

    /**
     * Recurses to the outermost folder first, so ancestors are created before their children. Each
     * folder is created with force and local set and no progress monitor.
     */
    private final static void createParentFolders(IFolder folder) throws CoreException
    {
        IContainer parent = folder.getParent();
        if (parent instanceof IFolder)
        {
            createParentFolders((IFolder)parent);
        }
        if (!folder.exists())
        {
            try
            {
                folder.create(true, true, null);
            }
            catch (CoreException e)
            {
                // Folder could be created in a separate thread. 
                // We can tolerate this case.
                if (!folder.exists())
                {
                    throw e;
                }
            }
        }
    }

}
