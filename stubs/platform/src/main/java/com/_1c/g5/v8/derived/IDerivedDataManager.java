// Stand-in for the host IDE's derived data manager of one project.
package com._1c.g5.v8.derived;

public interface IDerivedDataManager
{
    void disableImplicitWaiting();

    void enableImplicitWaiting();
}
