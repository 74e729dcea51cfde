// Stand-in for the translation tool's converter of one project and its key mappings.
package com.e1c.langtool.converter;

import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.platform.TranslateLanguage;

import org.eclipse.core.runtime.IPath;

public interface IConverterManager
{
    TranslateLanguage getLanguage();

    void updateConvertedKey(IPath sourcePath, IPath targetPath);

    void updateConvertedValues(IPath filePath, FeatureKey sourceKey, FeatureKey targetKey);
}
