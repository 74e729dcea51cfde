// Stand-in for the host IDE's platform object Right.
package com._1c.g5.v8.dt.rights.model;

import org.eclipse.emf.ecore.EObject;

public interface Right
    extends EObject
{
    String getName();
}
