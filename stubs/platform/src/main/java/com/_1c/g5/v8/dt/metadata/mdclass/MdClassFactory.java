// Stand-in for the host IDE's metadata model: a small EMF package built in code. Configuration and
// Catalog are the top objects; Help and Module, a catalog's external properties, live in a package
// of their own. The factories of both make BmObjects, and .mdo files are the XMI of this model.
package com._1c.g5.v8.dt.metadata.mdclass;

import com._1c.g5.v8.bm.core.BmObject;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class MdClassFactory
    extends EFactoryImpl
{
    public static final EPackage EXTERNAL_PROPERTIES = createPackage("extprop"); //$NON-NLS-1$

    public static final EClass HELP = createClass(EXTERNAL_PROPERTIES, "Help", "text"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final EClass MODULE = createClass(EXTERNAL_PROPERTIES, "Module", "text"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final EPackage METADATA = createPackage("mdclass"); //$NON-NLS-1$

    public static final EClass CONFIGURATION =
        createClass(METADATA, "Configuration", "uuid", "name", "scriptVariant", "compatibilityMode"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    public static final EClass CATALOG = createClass(METADATA, "Catalog", "uuid", "name", "comment"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public static final MdClassFactory eINSTANCE = (MdClassFactory)METADATA.getEFactoryInstance();

    static
    {
        for (EClass eClass : new EClass[] { CONFIGURATION, CATALOG })
        {
            createReference(eClass, "synonym", EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, true, -1); //$NON-NLS-1$
        }
        createReference(CATALOG, "format", EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, true, -1); //$NON-NLS-1$
        createReference(CATALOG, "owners", CATALOG, false, -1); //$NON-NLS-1$
        createReference(CATALOG, "help", HELP, false, 1).setTransient(true); //$NON-NLS-1$
        createReference(CATALOG, "managerModule", MODULE, false, 1).setTransient(true); //$NON-NLS-1$
    }

    public Configuration createConfiguration()
    {
        return (Configuration)create(CONFIGURATION);
    }

    @Override
    public EObject create(EClass eClass)
    {
        // Every class but Configuration, even one this factory does not own, gives a plain
        // BmObject in this stub, unlike a generated EMF factory, which returns a typed
        // implementation class and throws IllegalArgumentException for a class outside its
        // package.
        return eClass == CONFIGURATION ? new ConfigurationImpl() : new BmObject(eClass);
    }

    private static EPackage createPackage(String name)
    {
        EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
        ePackage.setName(name);
        ePackage.setNsPrefix(name);
        ePackage.setNsURI("http://stubs/metadata/" + name); //$NON-NLS-1$
        ePackage.setEFactoryInstance(new MdClassFactory());
        return ePackage;
    }

    private static EClass createClass(EPackage ePackage, String name, String... attributes)
    {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        for (String attributeName : attributes)
        {
            EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
            attribute.setName(attributeName);
            attribute.setEType(EcorePackage.Literals.ESTRING);
            eClass.getEStructuralFeatures().add(attribute);
        }
        ePackage.getEClassifiers().add(eClass);
        return eClass;
    }

    private static EReference createReference(EClass eClass, String name, EClassifier type, boolean containment,
        int upperBound)
    {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setContainment(containment);
        reference.setUpperBound(upperBound);
        eClass.getEStructuralFeatures().add(reference);
        return reference;
    }

    private static final class ConfigurationImpl
        extends BmObject
        implements Configuration
    {
        ConfigurationImpl()
        {
            super(CONFIGURATION);
        }

        @Override
        public void setName(String name)
        {
            eSet(CONFIGURATION.getEStructuralFeature("name"), name); //$NON-NLS-1$
        }

        @Override
        public void setScriptVariant(ScriptVariant scriptVariant)
        {
            // Stores the literal's name as a string, and a null argument throws
            // NullPointerException, unlike a generated EMF setter, which keeps the ScriptVariant
            // value and turns null into the feature's default.
            eSet(CONFIGURATION.getEStructuralFeature("scriptVariant"), scriptVariant.name()); //$NON-NLS-1$
        }

        @Override
        public void setCompatibilityMode(String compatibilityMode)
        {
            eSet(CONFIGURATION.getEStructuralFeature("compatibilityMode"), compatibilityMode); //$NON-NLS-1$
        }
    }
}
