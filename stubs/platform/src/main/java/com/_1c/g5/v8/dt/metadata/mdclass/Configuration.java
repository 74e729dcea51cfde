// Stand-in for the host IDE's configuration metadata object.
package com._1c.g5.v8.dt.metadata.mdclass;

import com._1c.g5.v8.bm.core.IBmObject;

public interface Configuration
    extends IBmObject
{
    void setName(String name);

    void setScriptVariant(ScriptVariant scriptVariant);

    void setCompatibilityMode(String compatibilityMode);
}
