// Stand-in for the host IDE's batch session controller.
package com._1c.g5.v8.bm.integration;

public interface IBatchSessionController
{
    void onBeforeEventProcessing();

    void onAfterSave();

    void onAfterEventProcessing();

    void onBeforeSave(int taskCount);

    boolean isParallelSaveAllowed();

    boolean isAsyncSaveRequired();
}
