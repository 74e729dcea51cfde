// Stand-in for the host IDE's model index service.
package com._1c.g5.v8.dt.bm.index.emf;

import com._1c.g5.v8.bm.integration.IBmModel;

public interface IBmEmfIndexManager
{
    IBmEmfIndexProvider getEmfIndexProvider(IBmModel model);
}
