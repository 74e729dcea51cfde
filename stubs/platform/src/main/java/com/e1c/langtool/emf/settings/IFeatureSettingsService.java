// Stand-in for the translation tool's feature settings service.
package com.e1c.langtool.emf.settings;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public interface IFeatureSettingsService
{
    boolean isModelFeature(EAttribute attribute, EObject object);

    boolean isInterfaceFeature(EStructuralFeature feature, EObject object);

    EFeatureSettings getSettings(EStructuralFeature feature, EObject object);
}
