// Stand-in for the host IDE's platform object TypeItem.
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.ecore.EObject;

public interface TypeItem
    extends EObject
{
    String getName();
}
