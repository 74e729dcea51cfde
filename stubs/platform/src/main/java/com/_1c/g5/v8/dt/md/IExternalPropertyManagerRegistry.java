// Stand-in for the host IDE's external property manager service.
package com._1c.g5.v8.dt.md;

import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.metadata.IExternalPropertyManager;

public interface IExternalPropertyManagerRegistry
{
    IExternalPropertyManager getExternalPropertyManager(IBmModel model);
}
