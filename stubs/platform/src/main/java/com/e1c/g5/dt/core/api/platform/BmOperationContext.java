// Stand-in for the host IDE's context of a model operation: the services and the transaction it runs in.
package com.e1c.g5.dt.core.api.platform;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com.e1c.g5.dt.core.api.naming.INamingService;

public class BmOperationContext
{
    private final INamingService namingService;

    private final IBmModelManager modelManager;

    private final IBmTransaction transaction;

    public BmOperationContext(INamingService namingService, IBmModelManager modelManager, IBmTransaction transaction)
    {
        this.namingService = namingService;
        this.modelManager = modelManager;
        this.transaction = transaction;
    }
}
