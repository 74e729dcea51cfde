// Stand-in for the translation tool's session factory, contributed at com.e1c.langtool.sync.sessionFactories.
package com.e1c.langtool.sync;

import com.e1c.langtool.platform.ITranslatedProject;

public interface SyncSessionFactory
{
    SyncSession createSynSession(ITranslatedProject translatedProject);
}
