// Stand-in for the host IDE's model transaction.
package com._1c.g5.v8.bm.core;

public interface IBmTransaction
{
    IBmObject getTopObjectByFqn(String fqn);

    <T> T toTransactionObject(T object);

    void commit();

    void rollback();
}
