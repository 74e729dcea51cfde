// Stand-in for the host IDE's project model.
package com._1c.g5.v8.bm.integration;

import com._1c.g5.v8.bm.core.IBmEngine;

public interface IBmModel
{
    IBmEngine getEngine();

    Object beginBatchSession(IBatchSessionController controller);

    void endBatchSession(Object session);
}
