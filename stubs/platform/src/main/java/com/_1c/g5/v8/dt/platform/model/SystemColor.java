// Stand-in for the host IDE's platform object SystemColor.
package com._1c.g5.v8.dt.platform.model;

import org.eclipse.emf.ecore.EObject;

public interface SystemColor
    extends EObject
{
    String getName();
}
