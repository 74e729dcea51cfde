// Stand-in for the host IDE's project with a configuration.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;

public interface IConfigurationAware
{
    Configuration getConfiguration();
}
