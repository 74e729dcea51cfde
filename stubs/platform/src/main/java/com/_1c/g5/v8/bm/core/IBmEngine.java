// Stand-in for the host IDE's model engine.
package com._1c.g5.v8.bm.core;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public interface IBmEngine
{
    String getId();

    /** The transaction open on this thread, or null. */
    IBmTransaction getCurrentTransaction();

    IBmTransaction beginReadOnlyTransaction(boolean readAll);

    Resource getExternalResource(URI uri);

    EObject resolve(URI uri, EObject context);
}
