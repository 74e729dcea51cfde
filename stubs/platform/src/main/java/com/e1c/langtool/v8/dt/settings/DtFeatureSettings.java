// Stand-in for the translation tool's settings of a feature of the platform model.
package com.e1c.langtool.v8.dt.settings;

import com.e1c.langtool.emf.settings.EFeatureSettings;

public interface DtFeatureSettings
    extends EFeatureSettings
{
    boolean isFormat();
}
