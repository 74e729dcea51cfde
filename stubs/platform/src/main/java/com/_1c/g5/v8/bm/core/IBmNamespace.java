// Stand-in for the host IDE's model namespace.
package com._1c.g5.v8.bm.core;

public interface IBmNamespace
{
    IBmEngine asEngine();
}
