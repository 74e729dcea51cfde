// Stand-in for the translation tool's settings of one feature.
package com.e1c.langtool.emf.settings;

import org.eclipse.emf.ecore.EStructuralFeature;

public interface EFeatureSettings
{
    EStructuralFeature getFeature();

    boolean isId();

    boolean isInterface();
}
