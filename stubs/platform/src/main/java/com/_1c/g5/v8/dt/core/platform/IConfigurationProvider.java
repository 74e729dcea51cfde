// Stand-in for the host IDE's configuration provider service (bound only).
package com._1c.g5.v8.dt.core.platform;

public interface IConfigurationProvider
{
}
