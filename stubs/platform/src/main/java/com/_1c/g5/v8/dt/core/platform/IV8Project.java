// Stand-in for the host IDE's project of the platform.
package com._1c.g5.v8.dt.core.platform;

public interface IV8Project
{
}
