// Stand-in for the host IDE's model object: a dynamic EMF object that an engine holds, as a top
// object under an FQN or as an object of its own resource.
package com._1c.g5.v8.bm.core;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

public class BmObject
    extends DynamicEObjectImpl
    implements IBmObject
{
    private long id = -1;

    private String fqn;

    private IBmEngine engine;

    public BmObject(EClass eClass)
    {
        super(eClass);
    }

    /** Called by the engine that takes the object in; a null FQN leaves it a non-top object. */
    public void bmAttach(IBmEngine engine, long id, String fqn)
    {
        this.engine = engine;
        this.id = id;
        this.fqn = fqn;
    }

    @Override
    public long bmGetId()
    {
        return id;
    }

    @Override
    public boolean bmIsTop()
    {
        return fqn != null;
    }

    @Override
    public String bmGetFqn()
    {
        return fqn;
    }

    @Override
    public IBmEngine bmGetEngine()
    {
        return engine;
    }

    public BmObject bmGetTopObject()
    {
        return eContainer() instanceof BmObject ? ((BmObject)eContainer()).bmGetTopObject() : this;
    }
}
