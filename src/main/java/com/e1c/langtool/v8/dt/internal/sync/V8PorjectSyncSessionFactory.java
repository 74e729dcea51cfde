/*
 * Builds a ConfigurationSyncSession for a translated project and fills its injected members
 * through the sync plugin's Guice injector before returning it.
 */
package com.e1c.langtool.v8.dt.internal.sync;

import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.sync.SyncSession;
import com.e1c.langtool.sync.SyncSessionFactory;

public class V8PorjectSyncSessionFactory
    implements SyncSessionFactory {

    public SyncSession createSynSession(ITranslatedProject translatedProject) {
        ConfigurationSyncSession configurationSyncSession = new ConfigurationSyncSession(translatedProject);
        SyncPlugin.getDefault().getInjector().injectMembers(configurationSyncSession);
        return configurationSyncSession;
    }

}
