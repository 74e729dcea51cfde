// Stand-in for the host IDE's Guice module base that binds types to OSGi services.
package com._1c.g5.wiring;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.Provider;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public abstract class AbstractServiceAwareModule
    implements Module
{
    private final Plugin plugin;

    private Binder binder;

    protected AbstractServiceAwareModule(Plugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public final void configure(Binder binder)
    {
        this.binder = binder;
        doConfigure();
    }

    protected abstract void doConfigure();

    protected <T> ServiceBinding<T> bind(Class<T> type)
    {
        return new ServiceBinding<>(type);
    }

    /** Binds one type to the service of that type, looked up in the plug-in's bundle context. */
    protected final class ServiceBinding<T>
    {
        private final Class<T> type;

        private ServiceBinding(Class<T> type)
        {
            this.type = type;
        }

        public void toService()
        {
            binder.bind(type).toProvider((Provider<T>)() -> {
                BundleContext context = plugin.getBundle().getBundleContext();
                ServiceReference<T> reference = context.getServiceReference(type);
                return reference == null ? null : context.getService(reference);
            });
        }
    }
}
