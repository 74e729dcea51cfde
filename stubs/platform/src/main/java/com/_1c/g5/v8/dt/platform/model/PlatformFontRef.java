// Stand-in for the host IDE's platform object PlatformFontRef.
package com._1c.g5.v8.dt.platform.model;

import org.eclipse.emf.ecore.EObject;

public interface PlatformFontRef
    extends EObject
{
    String getName();
}
