/*
 * Lets Eclipse extension points create classes through the Guice injector and bundle that
 * SyncPlugin holds.
 */
package com.e1c.langtool.v8.dt.internal.sync;

import com._1c.g5.wiring.AbstractGuiceAwareExecutableExtensionFactory;
import com.google.inject.Injector;

import org.osgi.framework.Bundle;

/**
 * The executable extension factory.
 *
 */
public class ExecutableExtensionFactory
    extends AbstractGuiceAwareExecutableExtensionFactory
{

    @Override
    protected Bundle getBundle()
    {
        return SyncPlugin.getDefault().getBundle();
    }

    @Override
    protected Injector getInjector()
    {
        // Objects created through this factory get their dependencies from the plugin's single
        // injector.
        return SyncPlugin.getDefault().getInjector();
    }
}
