// Stand-in for the host IDE's project of external objects.
package com._1c.g5.v8.dt.core.platform;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

public interface IExternalObjectProject
    extends IV8Project
{
    Collection<EObject> getExternalObjects();
}
