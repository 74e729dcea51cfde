// Stand-in for the host IDE and the translation tool at start: registers one working implementation
// of each service type that the plug-in binds, and reads .mdo files as XMI.
package host.stub;

import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexManager;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.naming.ISymbolicNameService;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IConfigurationProjectManager;
import com._1c.g5.v8.dt.core.platform.IDerivedDataManagerProvider;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.core.platform.IWorkspaceOrchestrator;
import com._1c.g5.v8.dt.md.IExternalPropertyManagerRegistry;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassFactory;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.langtool.converter.IConverterService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.sync.SyncCacheProvider;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.translator.V8ObjectIdProvider;

import java.util.Arrays;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class HostActivator
    implements BundleActivator
{
    private static BundleContext context;

    @Override
    public void start(BundleContext bundleContext)
    {
        context = bundleContext;
        Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("mdo", new XMIResourceFactoryImpl()); //$NON-NLS-1$
        for (EPackage ePackage : new EPackage[] { MdClassFactory.METADATA, MdClassFactory.EXTERNAL_PROPERTIES })
        {
            EPackage.Registry.INSTANCE.put(ePackage.getNsURI(), ePackage);
        }
        Paths paths = new Paths();
        ModelManager models = new ModelManager(paths);
        register(paths, IQualifiedNameFilePathConverter.class, IProjectFileSystemSupportProvider.class);
        register(models, IBmModelManager.class, IExternalPropertyManagerRegistry.class, IBmEmfIndexManager.class);
        register(new Projects(models), IDtProjectManager.class, IDerivedDataManagerProvider.class,
            IWorkspaceOrchestrator.class, IV8ProjectManager.class, IConfigurationProjectManager.class,
            IRuntimeVersionSupport.class, IResourceLookup.class);
        register(new Names(models), ISymbolicNameService.class, V8ObjectIdProvider.class, INamingService.class);
        register(new Translations(), ITranslatingProjectManager.class, ITranslationFeatureKeyProvider.class,
            IFeatureSettingsService.class, IConverterService.class, TranslationPreferences.class,
            SyncCacheProvider.class);
    }

    @Override
    public void stop(BundleContext bundleContext)
    {
        context = null;
    }

    /** The registered service of the type. */
    public static <T> T service(Class<T> type)
    {
        return context.getService(context.getServiceReference(type));
    }

    private static void register(Object service, Class<?>... types)
    {
        context.registerService(Arrays.stream(types).map(Class::getName).toArray(String[]::new), service, null);
    }
}
