// Stand-in for the host IDE's model object interface.
package com._1c.g5.v8.bm.core;

import org.eclipse.emf.ecore.EObject;

public interface IBmObject
    extends EObject
{
    /** -1 when the object is not held by a model engine. */
    long bmGetId();

    boolean bmIsTop();

    String bmGetFqn();

    IBmEngine bmGetEngine();
}
