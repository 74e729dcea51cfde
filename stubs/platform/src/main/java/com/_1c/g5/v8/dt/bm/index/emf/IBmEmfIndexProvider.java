// Stand-in for the host IDE's index of one model.
package com._1c.g5.v8.dt.bm.index.emf;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;

public interface IBmEmfIndexProvider
{
    Iterable<IEObjectDescription> getEObjectIndexByType(EClass type, QualifiedName name, boolean ignoreCase);
}
