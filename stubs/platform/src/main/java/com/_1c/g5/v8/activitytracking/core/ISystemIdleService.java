// Stand-in for the host IDE's idle service (bound only).
package com._1c.g5.v8.activitytracking.core;

public interface ISystemIdleService
{
}
