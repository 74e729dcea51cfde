/*
 * Guice module that binds three of this plugin's interfaces to their implementations, each in
 * singleton scope.
 */
package com.e1c.langtool.v8.dt.internal.sync;

import com.e1c.langtool.v8.dt.internal.sync.naming.DelegatingTranslatedTopObjectFqnGenerator;
import com.e1c.langtool.v8.dt.sync.EmfObjectProvider;
import com.e1c.langtool.v8.dt.sync.ITranslatedSymbolicNameService;
import com.e1c.langtool.v8.dt.sync.naming.TranslatedTopObjectFqnGenerator;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * The Google Guice module for Translation Synchronization service configuration.
 *
 */
public class ServiceModule
    extends AbstractModule
{

    @Override
    protected void configure()
    {
        bind(ITranslatedSymbolicNameService.class).to(SymbolicNameService.class).in(Singleton.class);
        bind(TranslatedTopObjectFqnGenerator.class).to(DelegatingTranslatedTopObjectFqnGenerator.class).in(Singleton.class);
        // EmfObjectProviderImpl keeps only injected services in its fields, so one shared instance
        // per injector serves all callers.
        bind(EmfObjectProvider.class).to(EmfObjectProviderImpl.class).in(Singleton.class);
    }

}
