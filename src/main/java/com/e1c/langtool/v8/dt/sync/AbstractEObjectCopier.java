/*
 * Copies EMF object trees into a translated project. Translatable model attributes get their
 * translation in the project's default language. Localized string maps of interface features are
 * trimmed to the project's languages and filled with translations for each interface language.
 * Cross references become proxies whose URIs are built from symbolic names and the subclass's
 * translated top object FQN. Translations of model attributes are memoized: identifiers go through
 * the name cache keyed by object URI, other values through the per-copier cache keyed by object
 * and suffixed attribute name.
 */
package com.e1c.langtool.v8.dt.sync;

import com._1c.g5.v8.bm.core.IBmNamespace;
import com._1c.g5.v8.dt.core.naming.ISymbolicNameService;
import com._1c.g5.v8.dt.mcore.Event;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;
import com._1c.g5.v8.dt.platform.version.Version;
import com.e1c.langtool.common.Pair;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.format.FormatInternalizeTokenProvider;
import com.e1c.langtool.v8.dt.format.FormatUtils;
import com.e1c.langtool.v8.dt.settings.DtFeatureSettings;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ModelNameTranslationCache;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public abstract class AbstractEObjectCopier extends EcoreUtil.Copier
{
    @Inject
    protected transient ISymbolicNameService symbolicNameService;

    @Inject
    protected transient ITranslatedSymbolicNameService translatedSymbolicNameService;

    @Inject
    protected transient IFeatureSettingsService featureSettingsService;

    @Inject
    private transient FormatInternalizeTokenProvider formatTokenProvider;

    /**
     * Per-copier memo of translated attribute values, keyed by the source object and
     * modelCacheSuffix plus the attribute name. computeIfAbsent never stores a null, so such keys
     * are looked up again on every call.
     */
    protected transient Map<Pair<EObject, String>, String> cache = new ConcurrentHashMap<>(1000);

    protected final ModelNameTranslationCache nameCache;
    /**
     * Fixed once at construction from the default language code, so every key built in
     * copyAttribute carries the language it was translated for.
     */
    protected final String modelCacheSuffix;

    protected final transient IProjectTranslationProvider translationProvider;
    protected final transient Version runtimeVersion;
    protected final transient IBmNamespace targetNamespace;
    /**
     * Filled on first use by getLanguageCodes and kept afterwards, so later changes to the
     * project's languages are not seen by this copier.
     */
    private List<String> languageCodes;

    public AbstractEObjectCopier(IProjectTranslationProvider translationProvider, IBmNamespace targetNamespace,
        Version runtimeVersion)
    {
        // Proxies are not resolved while walking the source, and references to objects outside the
        // copied set are not kept as originals; copyReference below rebuilds every non-transient
        // reference through createReplacement in any case.
        super(false, false);
        this.translationProvider = translationProvider;
        this.targetNamespace = targetNamespace;
        this.runtimeVersion = runtimeVersion;
        // Example: with default language code "en" the suffix is "model_trans_en", and the cache
        // key for attribute "name" uses "model_trans_enname".
        this.modelCacheSuffix = "model_trans_" //$NON-NLS-1$
            + translationProvider.getProject().getDefaultLanguage().getLanguageCode();
        // Identifier translations are read through this cache, which is looked up from the
        // translation provider by its class.
        this.nameCache = this.translationProvider.getCache(ModelNameTranslationCache.class);
    }

    @Override
    protected void copyAttribute(EAttribute eAttribute, EObject eObject, EObject copyEObject)
    {
        // Translation applies only when all three hold: the attribute is set in the source, the
        // project changes the default language or the script variant, and the settings service
        // marks the attribute as a model feature. Every other case falls to the unset and default
        // handling below.
        if (eObject.eIsSet(eAttribute) && (translationProvider.getProject().isChangeDefaultLanguage()
            || translationProvider.getProject().isChangeScriptVariant())
            && featureSettingsService.isModelFeature(eAttribute, eObject))
        {
            Pair<EObject, String> key = new Pair<>(eObject, modelCacheSuffix + eAttribute.getName());
            final EFeatureSettings fs = featureSettingsService.getSettings(eAttribute, eObject);
            // Lazy lookup: it runs only when the chosen cache has no value, and falls back to the
            // untranslated source value when the provider has no translation for the default
            // language.
            Provider<String> provider = () ->
            {
                TranslateLanguage language = translationProvider.getProject().getDefaultLanguage();
                Optional<String> trans = translationProvider.getOptionalTranslation(eObject, fs, language);
                return trans.orElse((String)eObject.eGet(eAttribute));
            };
            String translation = null;
            // Identifier names go through the shared model name cache
            if (fs.isId())
            {
                // Identifiers are keyed by the object's URI alone, not by attribute, so every
                // identifier attribute of one object shares a single cached translation.
                translation = nameCache.getTranslation(EcoreUtil.getURI(eObject), provider);
            }
            else
            {
                translation = computeIfAbsent(key, provider);
            }
            copyEObject.eSet(eAttribute, translation);
        }
        else if (eAttribute.isUnsettable() && !eObject.eIsSet(eAttribute))
        {
            // unset source object also unset target object
            copyEObject.eUnset(eAttribute);
        }
        else if (!eAttribute.isUnsettable() && !eObject.eIsSet(eAttribute))
        {
            // not settable (and not unsettable) and value is missed
            if (eAttribute.isMany())
            {
                // The target list may already hold values, for example when BmObjectCopier returns
                // an existing target root instead of a new object. It is emptied so the target
                // matches the empty source.
                Object oldValue = copyEObject.eGet(eAttribute);
                if (oldValue instanceof Collection<?>)
                {
                    ((Collection<?>)oldValue).clear();
                }
            }
            else
            {
                // Single-valued: the target is reset to the declared default, so a value left in
                // an existing target object does not survive.
                copyEObject.eSet(eAttribute, eAttribute.getDefaultValue());
            }
        }
        else
        {
            // Set values that are not translated are copied unchanged by the base copier. This
            // includes model features when neither the default language nor the script variant
            // changes.
            super.copyAttribute(eAttribute, eObject, copyEObject);
        }
    }

    @Override
    protected void copyContainment(EReference eReference, EObject eObject, EObject copyEObject)
    {
        // Transient containments are skipped entirely, so the target keeps whatever it already
        // holds there.
        if (!eReference.isTransient())
        {
            super.copyContainment(eReference, eObject, copyEObject);
            // The base copier leaves the target alone when the source feature is not set, which is
            // the usual state of an empty list. An existing target list is therefore cleared here
            // explicitly.
            if (eReference.isMany())
            {
                List<?> source = (List<?>)eObject.eGet(eReference);
                List<?> target = (List<?>)copyEObject.eGet(eReference);
                if (source.isEmpty())
                {
                    target.clear();
                }
            }

            // Interface features hold localized text as a map from language code to string, read
            // here from the freshly copied target.
            if (featureSettingsService.isInterfaceFeature(eReference, eObject))
            {
                EFeatureSettings featureSettings = featureSettingsService.getSettings(eReference, eObject);
                if (featureSettings.isInterface())
                {

                    @SuppressWarnings("unchecked")
                    EMap<String, String> featureValue = (EMap<String, String>)copyEObject.eGet(eReference);
                    // Drops entries whose key is not one of the project's language codes. Example:
                    // with project languages en and ru, a map with keys en and de loses its de
                    // entry.
                    Iterator<Map.Entry<String, String>> iterator = featureValue.iterator();
                    while (iterator.hasNext())
                    {
                        Map.Entry<String, String> entry = iterator.next();
                        if (!getLanguageCodes().contains(entry.getKey()))
                        {
                            iterator.remove();
                        }
                    }

                    // Each interface language gets the provider's translation. Empty translations
                    // and values equal to the stored one are skipped, so existing text is never
                    // replaced by an empty string.
                    for (TranslateLanguage language : translationProvider.getProject().getInterfaceLanguages())
                    {
                        String translation = translationProvider.getTranslation(eObject, featureSettings, language);
                        if (!StringUtils.isNotEmpty(translation)
                            || translation.equals(featureValue.get(language.getLanguageCode())))
                        {
                            continue;
                        }

                        if (featureSettings instanceof DtFeatureSettings
                            && ((DtFeatureSettings)featureSettings).isFormat())
                        {
                            // Format strings are converted with the English script variant and the
                            // injected token provider before they are stored.
                            translation = FormatUtils.processFormatContent(translation, ScriptVariant.ENGLISH,
                                formatTokenProvider);
                        }
                        featureValue.put(language.getLanguageCode(), translation);
                    }
                    // The interface map is complete, so the unset handling in the else branch must
                    // not run.
                    return;
                }
            }
            else if (!eObject.eIsSet(eReference) && eReference.isUnsettable())
            {
                // unset source object also unset target object
                copyEObject.eUnset(eReference);
            }
        }
    }

    @Override
    protected void copyReference(EReference eReference, EObject eObject, EObject copyEObject)
    {
        // Transient references are not copied at all.
        if (!eReference.isTransient())
        {
            if (eReference.isMany())
            {
                @SuppressWarnings("unchecked")
                EList<EObject> fromList = (EList<EObject>)eObject.eGet(eReference);
                @SuppressWarnings("unchecked")
                EList<EObject> toList = (EList<EObject>)copyEObject.eGet(eReference);
                // The target list is emptied first so only the source's references remain; the
                // order of the source list is kept.
                toList.clear();
                for (EObject item : fromList)
                {
                    toList.add(createReplacement(eObject, eReference, item, copyEObject));
                }
            }
            else
            {
                EObject referencedEObject = (EObject)eObject.eGet(eReference);
                // A null source value stays null, because createReplacement returns null for it.
                copyEObject.eSet(eReference,
                    createReplacement(eObject, eReference, referencedEObject, copyEObject));
            }
        }
    }
    
    

    /**
     * Fully qualified name of the top object in the target namespace; createReplacement passes it
     * into the symbolic name to URI conversion.
     */
    protected abstract String getTranslatedTopObjectFqn();

    /**
     * Builds what a copied reference points to. Events become proxies with their unchanged source
     * URI. For other objects a symbolic name is generated: through the translated service when the
     * default language changes, otherwise through the plain service. That name is converted into a
     * proxy URI in the target context. Without a symbolic name, this copier's own copy of the
     * object is returned, or null if the object was not copied.
     */
    protected EObject createReplacement(EObject context, EReference reference, EObject replaceObject,
        EObject targetContext)
    {
        if (replaceObject == null)
        {
            return null;
        }
        if (replaceObject instanceof Event)
        {
            URI uri = EcoreUtil.getURI(replaceObject);
            EObject result = EcoreUtil.create(replaceObject.eClass());
            ((InternalEObject)result).eSetProxyURI(uri);
            return result;
        }
        else
        {
            String symbolicName = translationProvider.getProject().isChangeDefaultLanguage()
                ? translatedSymbolicNameService.generateSymbolicName(replaceObject, context,
                    reference, translationProvider)
                : symbolicNameService.generateSymbolicName(replaceObject, context, reference);
            if (symbolicName == null)
            {
                return get(replaceObject);
            }
            EObject result = EcoreUtil.create(replaceObject.eClass());
            // The URI depends on the target context, the reference, the translated top object FQN,
            // the target namespace's engine and the runtime version, so the same symbolic name can
            // resolve differently per target.
            URI uri = symbolicNameService.convertSymbolicNameToUri(symbolicName, targetContext,
                reference, getTranslatedTopObjectFqn(),
                targetNamespace.asEngine(), runtimeVersion);
            ((InternalEObject)result).eSetProxyURI(uri);
            return result;
        }
    }
    
    
    /**
     * Reads the codes of all project languages on first call and caches them in languageCodes; the
     * list is used by copyContainment to filter interface maps.
     */
    protected List<String> getLanguageCodes()
    {
        if (languageCodes == null)
        {
            languageCodes = Lists.newArrayList();
            translationProvider.getProject().getLanguages()
                .forEach(l -> languageCodes.add(l.getLanguageCode()));
        }
        return languageCodes;
    }

    /**
     * Returns the cached value if present, otherwise runs the provider and caches its result only
     * when it is non-null. A null result is returned but computed again on the next call.
     */
    protected String computeIfAbsent(Pair<EObject, String> key, Provider<String> provider)
    {
        if (cache.get(key) == null)
        {
            String value = provider.get();
            if (value != null)
            {
                cache.put(key, value);
            }
            return value;
        }
        else
        {
            return cache.get(key);
        }
    }
}
