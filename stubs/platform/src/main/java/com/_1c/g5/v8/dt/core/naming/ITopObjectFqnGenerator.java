// Stand-in for the host IDE's top object FQN generator service (bound only).
package com._1c.g5.v8.dt.core.naming;

public interface ITopObjectFqnGenerator
{
}
