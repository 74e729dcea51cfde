package com.e1c.langtool.v8.dt.internal.sync;

import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Translation Synchronization plugin.
 *
 */
public class SyncPlugin
    extends Plugin
{
    public static final String PLUGIN_ID = "com.e1c.langtool.v8.dt.sync"; //$NON-NLS-1$

    /**
     * Set in start and cleared in stop; log and logError dereference it, so they throw
     * NullPointerException while the plugin is not running.
     */
    private static SyncPlugin plugin;

    private Injector injector;

    /**
     * Returns the running plugin, or null before it starts and after it stops.
     *
     * @return the plugin
     */
    public static SyncPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Creates an error status of this plugin.
     *
     * @param message the message
     * @param throwable the cause, may be null
     * @return the error status
     */
    public static IStatus createErrorStatus(String message, Throwable throwable)
    {
        return new Status(IStatus.ERROR, PLUGIN_ID, 0, message, throwable);
    }

    /**
     * Writes the status to the plugin log.
     *
     * @param status the status
     */
    public static void log(IStatus status)
    {
        plugin.getLog().log(status);
    }

    /**
     * Writes the error to the plugin log.
     *
     * @param throwable the error
     */
    public static void logError(Throwable throwable)
    {
        log(createErrorStatus(throwable.getMessage(), throwable));
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception
    {
        super.start(bundleContext);
        // Published only after super.start returns, so getDefault never hands out a half-started
        // plugin.
        plugin = this;
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception
    {
        plugin = null;
        // Dropped so that a later getInjector call on this instance builds a new injector rather
        // than reusing the stopped one.
        injector = null;
        super.stop(bundleContext);
    }

    /**
     * Returns the injector, created once on first use from the service module and the external
     * dependencies module.
     *
     * @return the injector
     */
    public synchronized Injector getInjector()
    {
        if (injector == null)
        {
            injector = Guice.createInjector(new ServiceModule(), new ExternalDependenciesModule(this));
        }
        return injector;
    }
}
