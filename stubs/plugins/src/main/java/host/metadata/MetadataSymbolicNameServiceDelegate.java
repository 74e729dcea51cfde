// Stand-in for the host's metadata plug-in: the common symbolic name of a top object of the metadata
// model is its translated FQN, and that of a bm:// URI the FQN it names. It has no context-specific
// names.
package host.metadata;

import com._1c.g5.v8.bm.core.BmUriUtil;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassFactory;
import com.e1c.langtool.v8.dt.sync.ITranslatedSymbolicNameServiceDelegate;
import com.e1c.langtool.v8.dt.sync.naming.TranslatedTopObjectFqnGenerator;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public class MetadataSymbolicNameServiceDelegate
    implements ITranslatedSymbolicNameServiceDelegate
{
    @Inject
    private TranslatedTopObjectFqnGenerator fqnGenerator;

    @Override
    public String generateContextSpecificSymbolicName(EObject target, EObject owner, EReference containmentFeature,
        IProjectTranslationProvider translationProvider)
    {
        return null;
    }

    @Override
    public String generateCommonSymbolicName(EObject target, IProjectTranslationProvider translationProvider)
    {
        return target instanceof IBmObject && ((IBmObject)target).bmIsTop()
            && target.eClass().getEPackage() == MdClassFactory.METADATA
                ? fqnGenerator.generateFqn(target, translationProvider) : null;
    }

    @Override
    public String convertUriToContextSpecificSymbolicName(URI uri, EObject owner, EReference containmentFeature)
    {
        return null;
    }

    @Override
    public String convertUriToCommonSymbolicName(URI uri)
    {
        return BmUriUtil.isBmUri(uri) ? uri.segment(0) : null;
    }
}
