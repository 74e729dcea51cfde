// Stand-in for the host IDE's model task.
package com._1c.g5.v8.bm.integration;

import com._1c.g5.v8.bm.core.IBmPlatformTransaction;

public interface IBmPlatformTask<T>
{
    T execute(IBmPlatformTransaction transaction);
}
