/*
 * Adds no members to ModelNameTranslationCache and only gives it another type.
 */
package com.e1c.langtool.v8.dt.sync.naming;

import com.e1c.langtool.v8.dt.translator.ModelNameTranslationCache;

public class TranslatedTopObjectCache extends ModelNameTranslationCache
{

}
