// Stand-in for the host IDE's external property manager of one model.
package com._1c.g5.v8.dt.metadata;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public interface IExternalPropertyManager
{
    /** The owner's reference that holds the external property, or null. */
    EReference getReference(EObject property);

    <T> T getOwner(EObject property, Class<T> ownerClass);
}
