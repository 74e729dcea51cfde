/*
 * Makes sure the workspace project of a translated configuration exists and is open, and gives it
 * a translation provider. The constructor accepts only a translated configuration project and
 * keeps a typed reference to it. createProject checks for cancellation and for a source project in
 * translating state. It then either opens the existing project or builds a new Configuration model
 * object from the translated project's name and script variant and the source project's
 * compatibility mode. That new project targets the source project's runtime version. Every failure
 * is returned as an error status rather than thrown. The translation provider is built on first
 * request and then shared by all callers.
 */
package com.e1c.langtool.v8.dt.internal.sync;

import com._1c.g5.v8.dt.core.platform.IConfigurationProject;
import com._1c.g5.v8.dt.core.platform.IConfigurationProjectManager;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassFactory;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.v8.dt.platform.ITranslatedConfigurationProject;
import com.e1c.langtool.v8.dt.sync.AbstractBmSyncSession;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ProjectTranslationProvider;
import com.google.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * The configuration project synchronization session.
 *
 */
public class ConfigurationSyncSession
    extends AbstractBmSyncSession
{

    /**
     * Filled by field injection, which runs after the constructor, so the constructor must not use
     * these services.
     */
    @Inject
    private IConfigurationProjectManager configurationProjectManager;

    @Inject
    private IRuntimeVersionSupport runtimeVersionSupport;

    @Inject
    private IV8ProjectManager v8ProjectManager;

    /**
     * Same object that is passed to the superclass, narrowed to the configuration type once the
     * constructor's check has passed.
     */
    private final ITranslatedConfigurationProject translatedConfiguration;

    /**
     * Guards the one-time creation of translationProvider.
     */
    private final Object lock = new Object();

    /**
     * Volatile so that a provider assigned inside the lock is fully visible to threads that read
     * it without taking the lock.
     */
    private volatile IProjectTranslationProvider translationProvider;

    /**
     * Instantiates a new configuration synchronization session.
     * 
     * @param translatedProject the translated project
     */
    public ConfigurationSyncSession(ITranslatedProject translatedProject)
    {
        super(translatedProject);
        // Eclipse's Assert.isLegal throws IllegalArgumentException when the project is not a
        // configuration project, so the cast below cannot fail.
        Assert.isLegal(translatedProject instanceof ITranslatedConfigurationProject);
        translatedConfiguration = (ITranslatedConfigurationProject)translatedProject;
    }

    public IStatus createProject(IProgressMonitor monitor)
    {
        // The monitor is used before SubMonitor.convert, so callers must pass a non-null monitor.
        if (monitor.isCanceled())
        {
            return Status.CANCEL_STATUS;
        }

        // A source project that is not translating gives nothing to build, and this is reported as
        // a cancellation rather than an error.
        if (!translatedConfiguration.getSourceProject().isTranslating())
        {
            return Status.CANCEL_STATUS;
        }

        SubMonitor subMonitor = SubMonitor.convert(monitor);
        IProject project = translatedConfiguration.getProject();

        // An existing project is reused as it is; it is only opened when closed, and an already
        // open project goes straight to OK.
        if (project != null && project.exists())
        {
            if (!project.isOpen())
            {
                try
                {
                    project.open(subMonitor);
                }
                catch (Exception e)
                {
                    // Failures while opening become an error status that carries the exception's
                    // message and the exception itself.
                    return SyncPlugin.createErrorStatus(e.getMessage(), e);
                }
            }
        }
        else
        {
            try
            {
                ITranslatingProject translatingProject = translatedConfiguration.getSourceProject();
                IProject sourceProject = translatingProject.getProject();
                // If the source is not a configuration project, the ClassCastException is caught
                // below and returned as an error status. A null result fails at the compatibility
                // mode call and is handled the same way.
                IConfigurationProject configurationV8Project =
                    (IConfigurationProject)v8ProjectManager.getProject(sourceProject);

                // Create configuration object according to the settings of translating project
                Configuration configuration = MdClassFactory.eINSTANCE.createConfiguration();
                // The model's name matches the name given to the new project in the create call
                // below.
                configuration.setName(translatedConfiguration.getProjectName());
                // The script variant comes from the translated side, while the compatibility mode
                // comes from the source project.
                configuration.setScriptVariant(translatedConfiguration.getScriptVariant());
                configuration.setCompatibilityMode(configurationV8Project.getCompatibilityMode());

                // Automatic definition of target version of main configuration project
                // The runtime version is taken from the source project, so the translated project
                // targets the same platform version.
                Version version = runtimeVersionSupport.getRuntimeVersion(sourceProject);

                // Creation gets the project name, the platform version, the prepared Configuration
                // object and a child of the monitor; any exception it throws is turned into an
                // error status.
                project = configurationProjectManager
                    .create(translatedConfiguration.getProjectName(), version, configuration, subMonitor.newChild(1));
            }
            catch (Exception e)
            {
                return SyncPlugin.createErrorStatus(e.getMessage(), e);
            }
        }

        return Status.OK_STATUS;
    }

    @Override
    public IProjectTranslationProvider getTranslationProvider()
    {
        // Double-checked locking: the volatile field is read once into a local, and the lock is
        // taken only while it is still null.
        IProjectTranslationProvider local = translationProvider;
        if (local == null)
        {
            synchronized (lock)
            {
                // Re-read under the lock so that a provider created by another thread meanwhile is
                // reused, and ProjectTranslationProvider.create runs at most once per session.
                local = translationProvider;
                if (local == null)
                {
                    translationProvider = ProjectTranslationProvider.create(translatedConfiguration);
                    local = translationProvider;
                }
            }
        }
        // Returning the local copy avoids another volatile read.
        return local;
    }
}
