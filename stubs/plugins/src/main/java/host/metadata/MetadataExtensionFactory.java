// Stand-in for the host's metadata plug-in: its executable extension factory, which loads classes from
// this bundle and injects them with the synchronization plug-in's injector.
package host.metadata;

import com._1c.g5.wiring.AbstractGuiceAwareExecutableExtensionFactory;
import com.e1c.langtool.v8.dt.internal.sync.SyncPlugin;
import com.google.inject.Injector;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class MetadataExtensionFactory
    extends AbstractGuiceAwareExecutableExtensionFactory
{
    @Override
    protected Bundle getBundle()
    {
        return FrameworkUtil.getBundle(MetadataExtensionFactory.class);
    }

    @Override
    protected Injector getInjector()
    {
        return SyncPlugin.getDefault().getInjector();
    }
}
