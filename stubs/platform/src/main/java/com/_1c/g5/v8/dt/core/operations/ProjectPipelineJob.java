// Stand-in for the host IDE's project pipeline stages.
package com._1c.g5.v8.dt.core.operations;

public enum ProjectPipelineJob
{
    BUILD
}
