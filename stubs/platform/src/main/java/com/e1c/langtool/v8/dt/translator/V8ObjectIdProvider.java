// Stand-in for the translation tool's object id service.
package com.e1c.langtool.v8.dt.translator;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;

public interface V8ObjectIdProvider
{
    V8ObjectID getId(EObject object);

    /** The object with that id in the project, or null. */
    EObject getObjectOrProxy(IProject project, V8ObjectID id);
}
