/*
 * Computes the fully qualified name of a top object through delegates registered per EPackage by
 * an extension point, caching each result by the object's URI in the TranslatedTopObjectCache of
 * the translation provider. When the object's own package has no delegate, the object is treated
 * as an external property: its owner and owning reference come from the project's BM model, the
 * owner's delegate names the owner, and the capitalized reference name is appended. The
 * package-to-delegate map is loaded once, lazily, under a lock.
 */
package com.e1c.langtool.v8.dt.internal.sync.naming;

import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.md.IExternalPropertyManagerRegistry;
import com._1c.g5.v8.dt.metadata.IExternalPropertyManager;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.internal.sync.SyncPlugin;
import com.e1c.langtool.v8.dt.sync.naming.TranslatedTopObjectCache;
import com.e1c.langtool.v8.dt.sync.naming.TranslatedTopObjectFqnGenerator;
import com.e1c.langtool.v8.dt.sync.naming.TranslatedTopObjectFqnGeneratorDelegate;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.naming.QualifiedName;

@SuppressWarnings("restriction")
public final class DelegatingTranslatedTopObjectFqnGenerator
    implements TranslatedTopObjectFqnGenerator {

    private static final String DELEGATE_CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

    private static final String TOP_OBJECT_FQN_GENERATOR_DELEGATES_EXTENSION_POINT_ID =
        "com.e1c.langtool.v8.dt.sync.translatedTopObjectFqnGenerator"; //$NON-NLS-1$

    @Inject private IResourceLookup resourceLookup;
    @Inject private IQualifiedNameConverter qualifiedNameConverter;
    @Inject private IBmModelManager modelManager;
    @Inject private IExternalPropertyManagerRegistry externalPropertyManagerRegistry;

    private Object delegatesLock = new Object();
    /**
     * Null until the first lookup; after that it maps each supported package to the delegate
     * loaded last for it.
     */
    private Map<EPackage, TranslatedTopObjectFqnGeneratorDelegate> delegatesMap;

    @Override
    public String generateFqn(
        final EObject source,
        final IProjectTranslationProvider translationProvider) {

        // The computation is wrapped in a Provider and handed to the cache together with the
        // source URI, so the cache decides when it runs.
        Provider<String> provider = () -> {
            // Пытаемся обратиться напрямую к пакетному делегату
            TranslatedTopObjectFqnGeneratorDelegate delegate = getDelegate(source.eClass().getEPackage());
            // A direct package delegate wins even when it returns null; the owner path is then not
            // tried.
            if (delegate != null) {
                return delegate.generateFqn(source, translationProvider);
            }

            // Пытаемся обратиться к делегату косвенно, через владельца
            IProject project = resourceLookup.getProject(source);
            // Project, model, owner and owning reference must each be found, or the name is null.
            if (project == null) {
                return null;
            }

            IBmModel model = modelManager.getModel(project);
            if (model == null) {
                return null;
            }

            IExternalPropertyManager manager = externalPropertyManagerRegistry.getExternalPropertyManager(model);
            EReference ownerFeature = manager.getReference(source);
            EObject owner = manager.getOwner(source, EObject.class);
            if (owner == null || ownerFeature == null) {
                return null;
            }

            // Обращаемся к делегату уже для владельца, но
            // без передачи информации о ссылке между ними
            delegate = getDelegate(owner.eClass().getEPackage());
            // The owner is named only by its own package delegate; there is no further step up
            // through the owner's owner.
            String ownerFqn = delegate == null ? null : delegate.generateFqn(owner, translationProvider);

            // Полное имя формируем вручную: имя владельца и имя ссылки
            if (ownerFqn == null) {
                return null;
            }

            // With a dot-delimited converter, owner Catalog.Goods and reference attributes give
            // Catalog.Goods.Attributes.
            QualifiedName fqn = qualifiedNameConverter.toQualifiedName(ownerFqn);
            fqn = fqn.append(StringUtils.capitalize(ownerFeature.getName()));
            return qualifiedNameConverter.toString(fqn);
        };

        TranslatedTopObjectCache cache = translationProvider.getCache(TranslatedTopObjectCache.class);
        // The source URI is the cache key, so objects with the same URI share one cached name.
        return cache.getTranslation(EcoreUtil.getURI(source), provider);
    }

    private TranslatedTopObjectFqnGeneratorDelegate getDelegate(EPackage ePackage) {
        return getDelegatesMap().get(ePackage);
    }

    /**
     * Loads the map on first use under delegatesLock and returns the same map afterwards;
     * getDelegate then reads it without the lock.
     */
    private Map<EPackage, TranslatedTopObjectFqnGeneratorDelegate> getDelegatesMap() {
        synchronized (delegatesLock) {
            if (delegatesMap == null) {
                loadDelegates();
            }
            return delegatesMap;
        }
    }

    private void loadDelegate(IConfigurationElement configElement) {
        try {
            TranslatedTopObjectFqnGeneratorDelegate delegate =
                (TranslatedTopObjectFqnGeneratorDelegate) configElement.createExecutableExtension(DELEGATE_CLASS_ATTRIBUTE);
            for (EPackage ePackage : delegate.getSupportedPackages()) {
                // A later contribution that supports the same package replaces the earlier one in
                // the map.
                delegatesMap.put(ePackage, delegate);
            }
        } catch (CoreException err) {
            // A failed contribution is logged and skipped while the remaining ones still load.
            SyncPlugin.logError(err);
        }
    }

    private void loadDelegates() {
        // The map is assigned before loading so loadDelegate can fill it; this runs only under
        // delegatesLock.
        delegatesMap = Maps.newHashMap();
        IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(TOP_OBJECT_FQN_GENERATOR_DELEGATES_EXTENSION_POINT_ID);
        for (int i = 0; i < config.length; ++i) {
            loadDelegate(config[i]);
        }
    }

}
