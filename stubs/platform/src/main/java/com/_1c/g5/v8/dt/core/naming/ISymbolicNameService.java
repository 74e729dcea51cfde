// Stand-in for the host IDE's symbolic name service.
package com._1c.g5.v8.dt.core.naming;

import com._1c.g5.v8.bm.core.IBmEngine;
import com._1c.g5.v8.dt.platform.version.Version;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public interface ISymbolicNameService
{
    String generateSymbolicName(EObject target, EObject context, EReference reference);

    URI convertSymbolicNameToUri(String symbolicName, EObject context, EReference reference, String topObjectFqn,
        IBmEngine engine, Version version);
}
