// Stand-in for the host IDE's platform object StandardCommandGroup.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.ecore.EObject;

public interface StandardCommandGroup
    extends EObject
{
    String getName();
}
