// Stand-in for the host IDE's naming service (no member is called).
package com.e1c.g5.dt.core.api.naming;

public interface INamingService
{
}
