// Stand-in for the host IDE's transaction over several model namespaces.
package com._1c.g5.v8.bm.core;

public interface IBmPlatformTransaction
{
    IBmObject getTopObjectByFqn(IBmNamespace namespace, String fqn);

    <T> T toTransactionObject(T object);

    void attachTopObject(IBmNamespace namespace, IBmObject object, String fqn);

    void updateTopObjectFqn(IBmObject object, String fqn);
}
