/*
 * Produces symbolic names for EMF objects and for their URIs, first through delegates loaded from
 * an extension point and then through built-in rules for unresolved, v8 and platform-bundle URIs
 * and for platform objects that have no BM id. Object naming first resolves the target against its
 * context, and a proxy that stays unresolved is named from its URI. Delegates are asked in
 * registry order and the first non-null answer wins, with context-specific answers sought before
 * common ones. The delegate list is built once, lazily, under a lock, and is then shared by all
 * calls.
 */
package com.e1c.langtool.v8.dt.internal.sync;

import com._1c.g5.v8.bm.core.BmUriUtil;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.dt.mcore.StandardCommandGroup;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.platform.model.PlatformBorder;
import com._1c.g5.v8.dt.platform.model.PlatformColor;
import com._1c.g5.v8.dt.platform.model.PlatformFont;
import com._1c.g5.v8.dt.platform.model.PlatformFontRef;
import com._1c.g5.v8.dt.platform.model.PlatformPicture;
import com._1c.g5.v8.dt.platform.model.SystemColor;
import com._1c.g5.v8.dt.platform.model.SystemFont;
import com._1c.g5.v8.dt.rights.model.Right;
import com.e1c.langtool.v8.dt.sync.ITranslatedSymbolicNameService;
import com.e1c.langtool.v8.dt.sync.ITranslatedSymbolicNameServiceDelegate;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;

/** An implementation of the {@link ITranslatedSymbolicNameService}
* to <em>generate</em> and <em>convert</em> symbolic names
* of EMF objects.
*/
@SuppressWarnings("restriction")
public final class SymbolicNameService
    implements ITranslatedSymbolicNameService {

    /**
     * Extension point whose contributions supply the delegates, each naming its implementation in
     * a class attribute.
     */
    private static final String EXTENSION_POINT_ID = "com.e1c.langtool.v8.dt.sync.TranslatedSymbolicNameServiceDelegates"; //$NON-NLS-1$
    /**
     * Bundle id that a platform-plugin URI path must contain for isPlatformUri to accept it.
     */
    private static final String PLATFORM_BUNDLE = "com._1c.g5.v8.dt.platform"; //$NON-NLS-1$

    /**
     * Null until the first getDelegates call; after that the same list is kept, even if some
     * contributions failed to load.
     */
    private List<ITranslatedSymbolicNameServiceDelegate> delegates = null;
    private Object delegatesLock = new Object();

    @Override
    public String generateSymbolicName(EObject targetObject, EObject contextObject,
        EReference contextFeature, IProjectTranslationProvider translationProvider) {

        // Resolving against the context object lets a proxy be replaced by the real object from
        // the context's resource set; if resolution fails the same proxy comes back and is named
        // from its URI alone.
        targetObject = EcoreUtil.resolve(targetObject, contextObject);
        if (targetObject.eIsProxy()) {
            return convertUriToSymbolicName(EcoreUtil.getURI(targetObject), contextObject, contextFeature);
        }

        List<ITranslatedSymbolicNameServiceDelegate> delegates = getDelegates();
        for (ITranslatedSymbolicNameServiceDelegate delegate : delegates) {
            // Context-specific names take priority, so a delegate can name the same object
            // differently depending on which object and reference point at it.
            String name = delegate.generateContextSpecificSymbolicName(
                targetObject, contextObject, contextFeature, translationProvider);
            if (name != null) {
                return name;
            }
        }

        // Пытаемся сформировать символьное имя для объекта,
        // который не является EObject-ом BM и не имеет id.
        if (isNonBmObject(targetObject)) {
            // Platform objects such as colors, fonts, pictures, types and rights are named from
            // their own name; a null here is returned at once without asking the common delegates.
            return generateNonBmObjectSymbolicName(targetObject);
        }

        for (ITranslatedSymbolicNameServiceDelegate delegate : delegates) {
            // Only BM objects with an id reach the common delegates, since every non-BM object has
            // already returned above.
            String name = delegate.generateCommonSymbolicName(targetObject, translationProvider);
            if (name != null) {
                return name;
            }
        }

        // Null when neither a rule nor a delegate yields a name.
        return null;
    }

    /**
     * Names a URI without context: unresolved and v8 URIs are handled locally, platform-bundle
     * URIs by convertPlatformUriToSymbolicName, and everything else by the delegates' common
     * conversion.
     */
    public String convertUriToCommonSymbolicName(URI targetUri) {
        if ("unresolved".equals(targetUri.scheme())) {  //$NON-NLS-1$
            // Drops the first path character, so a URI unresolved:/Catalog.Goods gives
            // Catalog.Goods.
            return targetUri.path().substring(1);
        }

        if (!BmUriUtil.isBmUri(targetUri)) {
            if (isV8Uri(targetUri)) {
                String fragment = targetUri.fragment();
                // The fragment's first character is dropped, so #/Foo gives Foo; a fragment of one
                // character or less yields nothing here and the URI falls through to the
                // delegates.
                if (fragment.length() > 1) {
                    return fragment.substring(1);
                }
            }

            if (isPlatformUri(targetUri)) {
                // A platform-bundle URI that is not a root .type object gets null here without
                // consulting the delegates.
                return convertPlatformUriToSymbolicName(targetUri);
            }
        }

        List<ITranslatedSymbolicNameServiceDelegate> delegates = getDelegates();
        for (ITranslatedSymbolicNameServiceDelegate delegate : delegates) {
            String name = delegate.convertUriToCommonSymbolicName(targetUri);
            if (name != null) {
                return name;
            }
        }

        return null;
    }

    /**
     * Context-aware variant used for proxies that stay unresolved: context-specific delegates come
     * before the v8 and platform rules, and common delegates are asked only for URIs that match
     * neither rule.
     */
    private String convertUriToSymbolicName(URI targetUri, EObject contextObject, EReference contextFeature) {
        if ("unresolved".equals(targetUri.scheme())) {  //$NON-NLS-1$
            return targetUri.path().substring(1);
        }

        List<ITranslatedSymbolicNameServiceDelegate> delegates = getDelegates();
        for (ITranslatedSymbolicNameServiceDelegate delegate : delegates) {
            String name = delegate.convertUriToContextSpecificSymbolicName(targetUri, contextObject, contextFeature);
            if (name != null) {
                return name;
            }
        }

        if (!BmUriUtil.isBmUri(targetUri)) {
            if (isV8Uri(targetUri)) {
                // Unlike convertUriToCommonSymbolicName, a v8 URI with a short fragment ends here
                // with null.
                return convertV8UriToSymbolicName(targetUri);
            }
            if (isPlatformUri(targetUri)) {
                return convertPlatformUriToSymbolicName(targetUri);
            }
        }

        for (ITranslatedSymbolicNameServiceDelegate delegate : delegates) {
            String name = delegate.convertUriToCommonSymbolicName(targetUri);
            if (name != null) {
                return name;
            }
        }

        return null;
    }

    /**
     * An object counts as non-BM when it is not an IBmObject or when its BM id is -1.
     */
    private boolean isNonBmObject(EObject targetObject) {
        if (targetObject instanceof IBmObject) {
            IBmObject bmObject = (IBmObject)targetObject;
            if (bmObject.bmGetId() != -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the plain name of known platform model types; pictures get the StdPicture. prefix,
     * so a picture named Close yields StdPicture.Close, and any other type yields null.
     */
    private String generateNonBmObjectSymbolicName(EObject targetObject) {
        if (targetObject instanceof PlatformBorder) {
            return ((PlatformBorder)targetObject).getName();
        } else if (targetObject instanceof PlatformColor) {
            return ((PlatformColor)targetObject).getName();
        } else if (targetObject instanceof PlatformFont) {
            return ((PlatformFont)targetObject).getName();
        } else if (targetObject instanceof PlatformFontRef) {
            return ((PlatformFontRef)targetObject).getName();
        } else if (targetObject instanceof SystemColor) {
            return ((SystemColor)targetObject).getName();
        } else if (targetObject instanceof SystemFont) {
            return ((SystemFont)targetObject).getName();
        } else if (targetObject instanceof StandardCommandGroup) {
            return ((StandardCommandGroup)targetObject).getName();
        } else if (targetObject instanceof PlatformPicture) {
            return "StdPicture." + ((PlatformPicture)targetObject).getName(); //$NON-NLS-1$
        } else if (targetObject instanceof TypeItem) {
            return ((TypeItem)targetObject).getName();
        } else if (targetObject instanceof Right) {
            return ((Right)targetObject).getName();
        }
        return null;
    }



    private boolean isV8Uri(URI targetUri) {
        return "v8".equals(targetUri.scheme()); //$NON-NLS-1$
    }

    /**
     * Fragments of length zero or one give null.
     */
    private String convertV8UriToSymbolicName(URI targetUri) {
        String fragment = targetUri.fragment();
        if (fragment.length() > 1) {
            return fragment.substring(1);
        } else {
            return null;
        }
    }

    /**
     * True only for platform plugin URIs whose path contains the platform bundle id.
     */
    private boolean isPlatformUri(URI targetUri) {
        if (targetUri.isPlatformPlugin() && targetUri.path().contains(PLATFORM_BUNDLE)) {
            return true;
        }
        return false;
    }

    /**
     * Only a root object of a .type resource is named, by its last segment without the extension,
     * so a URI ending in Color.type#/ gives Color.
     */
    private String convertPlatformUriToSymbolicName(URI targetUri) {
        if ("type".equals(targetUri.fileExtension()) //$NON-NLS-1$
            && isRootPlatformObjectUri(targetUri)) {
            URI uriWithoutFileExt = targetUri.trimFileExtension();
            return uriWithoutFileExt.lastSegment();
        } else {
            return null;
        }
    }

    private boolean isRootPlatformObjectUri(URI targetUri) {
        String fragment = targetUri.fragment();
        // A root is recognised by the fragment / or /0; a missing fragment is not a root.
        if (fragment != null && (fragment.equals("/") || fragment.equals("/0"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    /**
     * Builds the list on first use and returns the same instance afterwards; callers iterate it
     * outside the lock, and it is not modified after the first call returns.
     */
    private List<ITranslatedSymbolicNameServiceDelegate> getDelegates() {
        synchronized (delegatesLock) {
            if (delegates == null) {
                delegates = new ArrayList<>();
                IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
                IConfigurationElement[] configurationElements = extensionRegistry.getConfigurationElementsFor(EXTENSION_POINT_ID);
                for (IConfigurationElement element: configurationElements) {
                    try {
                        ITranslatedSymbolicNameServiceDelegate delegate =
                            (ITranslatedSymbolicNameServiceDelegate) element.createExecutableExtension("class"); //$NON-NLS-1$
                        delegates.add(delegate);
                    } catch (CoreException e) {
                        // A contribution that cannot be instantiated is logged and skipped, and is
                        // not retried later because the list is already non-null.
                        SyncPlugin.log(SyncPlugin.createErrorStatus("Unable to create delegate.", e)); //$NON-NLS-1$
                    }
                }
            }
            return delegates;
        }
    }
}
