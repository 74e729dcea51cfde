// Stand-in for the host IDE's symbolic names and the translation tool's object ids. A top object's
// symbolic name is its FQN, and converts to bm://<project>/<fqn> in the target engine. An object's id
// is its uuid, found among the top objects of a project's model.
package host.stub;

import com._1c.g5.v8.bm.core.BmObject;
import com._1c.g5.v8.bm.core.BmUriUtil;
import com._1c.g5.v8.bm.core.IBmEngine;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.naming.ISymbolicNameService;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.g5.dt.core.api.naming.INamingService;
import com.e1c.langtool.v8.dt.translator.V8ObjectID;
import com.e1c.langtool.v8.dt.translator.V8ObjectIdProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Names a resolved object by its FQN and a bm proxy by its URI's first segment; a name becomes a
 * bm URI under the engine id, ignoring the other arguments. Ids are uuid feature values, found by
 * scanning a model's top objects.
 */
public class Names
    implements ISymbolicNameService, V8ObjectIdProvider, INamingService
{
    private static final String UUID = "uuid"; //$NON-NLS-1$

    private final IBmModelManager models;

    public Names(IBmModelManager models)
    {
        this.models = models;
    }

    @Override
    public String generateSymbolicName(EObject target, EObject context, EReference reference)
    {
        EObject object = EcoreUtil.resolve(target, context);
        if (object.eIsProxy())
        {
            URI uri = EcoreUtil.getURI(object);
            return BmUriUtil.isBmUri(uri) ? uri.segment(0) : null;
        }
        return object instanceof IBmObject ? ((IBmObject)object).bmGetFqn() : null;
    }

    @Override
    public URI convertSymbolicNameToUri(String symbolicName, EObject context, EReference reference,
        String topObjectFqn, IBmEngine engine, Version version)
    {
        return URI.createHierarchicalURI(BmUriUtil.SCHEME, engine.getId(), null, new String[] { symbolicName }, null,
            null);
    }

    @Override
    public V8ObjectID getId(EObject object)
    {
        EStructuralFeature uuid = object.eClass().getEStructuralFeature(UUID);
        return uuid == null || object.eGet(uuid) == null ? null : new V8ObjectID((String)object.eGet(uuid));
    }

    @Override
    public EObject getObjectOrProxy(IProject project, V8ObjectID id)
    {
        IBmModel model = models.getModel(project);
        if (model == null || id == null)
        {
            return null;
        }
        for (BmObject object : ((Model)model).getTopObjects())
        {
            if (id.equals(getId(object)))
            {
                return object;
            }
        }
        return null;
    }
}
