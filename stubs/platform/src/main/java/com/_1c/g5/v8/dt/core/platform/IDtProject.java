// Stand-in for the host IDE's project handle.
package com._1c.g5.v8.dt.core.platform;

public interface IDtProject
{
}
