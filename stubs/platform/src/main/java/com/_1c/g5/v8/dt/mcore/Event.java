// Stand-in for the host IDE's event object.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.ecore.EObject;

public interface Event
    extends EObject
{
}
