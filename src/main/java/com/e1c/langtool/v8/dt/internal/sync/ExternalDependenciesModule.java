/*
 * Guice module that makes services from the platform and from other language-tool plugins
 * injectable inside this plugin. doConfigure binds each listed type with toService(), the service
 * binding that AbstractServiceAwareModule provides. Classes in this package depend on these
 * bindings through their @Inject fields.
 */
package com.e1c.langtool.v8.dt.internal.sync;

import com._1c.g5.v8.activitytracking.core.ISystemIdleService;
import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexManager;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.naming.ISymbolicNameService;
import com._1c.g5.v8.dt.core.naming.ITopObjectFqnGenerator;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProjectManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.md.IExternalPropertyManagerRegistry;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com._1c.g5.wiring.AbstractServiceAwareModule;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.langtool.converter.IConverterService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatedProjectManager;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.sync.SyncCacheProvider;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.translator.V8ObjectIdProvider;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.xtext.naming.IQualifiedNameProvider;

/**
 * The external dependencies module.
 *
 */
class ExternalDependenciesModule
    extends AbstractServiceAwareModule
{

    /**
     * Instantiates a new external dependencies module.
     * 
     * @param plugin the plugin
     */
    public ExternalDependenciesModule(Plugin plugin)
    {
        // The owning plugin is handed to the base module, which needs it for the service bindings
        // below.
        super(plugin);
    }

    @Override
    protected void doConfigure()
    {
        // IBmModelManager, IQualifiedNameFilePathConverter, IExternalPropertyManagerRegistry and
        // IBmEmfIndexManager feed EmfObjectProviderImpl's fields. IV8ProjectManager,
        // IRuntimeVersionSupport and IConfigurationProjectManager feed ConfigurationSyncSession.
        // Dropping one of these lines leaves that dependency without a binding from this module.
        bind(IFeatureSettingsService.class).toService();
        bind(ITranslatedProjectManager.class).toService();
        bind(ITranslatingProjectManager.class).toService();
        bind(SyncCacheProvider.class).toService();
        bind(ITranslationFeatureKeyProvider.class).toService();
        bind(IConverterService.class).toService();
        bind(ISymbolicNameService.class).toService();
        bind(IConfigurationProvider.class).toService();
        bind(IV8ProjectManager.class).toService();
        bind(ITopObjectFqnGenerator.class).toService();
        bind(IBmEmfIndexManager.class).toService();
        bind(IBmModelManager.class).toService();
        bind(IProjectFileSystemSupportProvider.class).toService();
        bind(IDerivedDataManagerProvider.class).toService();
        bind(IResourceLookup.class).toService();
        bind(IQualifiedNameFilePathConverter.class).toService();
        bind(IRuntimeVersionSupport.class).toService();
        bind(IExternalPropertyManagerRegistry.class).toService();
        bind(IConfigurationProjectManager.class).toService();
        bind(ISystemIdleService.class).toService();
        bind(IDtProjectManager.class).toService();
        bind(IWorkspaceOrchestrator.class).toService();
        bind(IQualifiedNameProvider.class).toService();
        bind(V8ObjectIdProvider.class).toService();
        bind(TranslationPreferences.class).toService();
        bind(INamingService.class).toService();
    }

}
