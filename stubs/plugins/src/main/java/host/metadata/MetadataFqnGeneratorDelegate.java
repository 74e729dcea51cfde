// Stand-in for the host's metadata plug-in: the translated FQN of a top object of the metadata model is
// its class name and its name in the default language (Catalog.Goods); the configuration's is
// Configuration.
package host.metadata;

import com._1c.g5.v8.dt.metadata.mdclass.MdClassFactory;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.v8.dt.sync.naming.BaseTranslatedTopObjectFqnGeneratorDelegate;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.QualifiedName;

public class MetadataFqnGeneratorDelegate
    extends BaseTranslatedTopObjectFqnGeneratorDelegate
{
    @Inject
    private IFeatureSettingsService featureSettingsService;

    public MetadataFqnGeneratorDelegate()
    {
        super(MdClassFactory.METADATA);
    }

    @Override
    public String generateFqn(EObject object, IProjectTranslationProvider translationProvider)
    {
        if (object.eClass() == MdClassFactory.CONFIGURATION)
        {
            return MdClassFactory.CONFIGURATION.getName();
        }
        EAttribute nameAttribute = (EAttribute)object.eClass().getEStructuralFeature("name"); //$NON-NLS-1$
        String name = nameAttribute == null ? null : (String)object.eGet(nameAttribute);
        if (name == null)
        {
            return null;
        }
        ITranslatedProject project = translationProvider.getProject();
        if (project.isChangeDefaultLanguage())
        {
            name = translationProvider.getOptionalTranslation(object,
                featureSettingsService.getSettings(nameAttribute, object), project.getDefaultLanguage()).orElse(name);
        }
        return qualifiedNameConverter.toString(QualifiedName.create(object.eClass().getName(), name));
    }
}
