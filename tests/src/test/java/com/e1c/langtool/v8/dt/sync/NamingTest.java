/*
 * Checks, inside the framework started by OsgiRunner, how names are produced for objects of a
 * configuration translated into English. Both tests take their service from the SyncPlugin
 * injector. Each builds a fresh translation provider over the "NamingEn" fixture project and uses
 * the source catalog "Catalog.Товары" as the context object. The symbolic-name test passes proxies
 * with several URI schemes and two in-memory platform objects. The name-generator test also shows
 * that a value put into one provider's TranslatedTopObjectCache is returned only through that
 * provider.
 */
package com.e1c.langtool.v8.dt.sync;

import static com.e1c.langtool.v8.dt.sync.Fixture.EN;
import static com.e1c.langtool.v8.dt.sync.Fixture.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com._1c.g5.v8.bm.core.BmObject;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassFactory;
import com._1c.g5.v8.dt.platform.model.PlatformColor;
import com._1c.g5.v8.dt.platform.model.PlatformPicture;
import com.e1c.langtool.v8.dt.internal.sync.SyncPlugin;
import com.e1c.langtool.v8.dt.sync.naming.TranslatedTopObjectCache;
import com.e1c.langtool.v8.dt.sync.naming.TranslatedTopObjectFqnGenerator;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ProjectTranslationProvider;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class NamingTest
{
    /**
     * Every call creates a new provider; the name-generator test depends on two calls giving
     * providers whose caches are kept apart.
     */
    private static IProjectTranslationProvider provider() throws Exception
    {
        return ProjectTranslationProvider.create(Fixture.translated("NamingEn", EN));
    }

    /**
     * The catalog carries nothing but its proxy URI, so any name the service returns must come
     * from that URI alone.
     */
    private static EObject proxy(String uri)
    {
        EObject proxy = EcoreUtil.create(MdClassFactory.CATALOG);
        ((InternalEObject)proxy).eSetProxyURI(URI.createURI(uri));
        return proxy;
    }

    @Test
    public void symbolicNamesOfUnresolvedV8AndPlatformUrisAndOfPlatformObjects() throws Exception
    {
        ITranslatedSymbolicNameService service =
            SyncPlugin.getDefault().getInjector().getInstance(ITranslatedSymbolicNameService.class);
        IProjectTranslationProvider provider = provider();
        BmObject goods = Fixture.topObject(Fixture.source().getProject(), "Catalog.Товары");
        EReference owners = (EReference)goods.eClass().getEStructuralFeature("owners");
        String type = "platform:/plugin/com._1c.g5.v8.dt.platform/model/Color.type#/";

        // An "unresolved:/" URI yields the text after the scheme, and a "v8:" URI yields its
        // fragment after "#/". A v8 URI with an empty fragment yields null.
        assertEquals("Catalog.X", service.generateSymbolicName(proxy("unresolved:/Catalog.X"), goods, owners, provider));
        assertEquals("Catalog.Y", service.generateSymbolicName(proxy("v8:/common#/Catalog.Y"), goods, owners, provider));
        assertNull(service.generateSymbolicName(proxy("v8:/common#/"), goods, owners, provider));
        // A platform type URI with an empty fragment yields "Color", the file name without
        // ".type". Adding "1" to the fragment makes the result null.
        assertEquals("Color", service.generateSymbolicName(proxy(type), goods, owners, provider));
        assertNull(service.generateSymbolicName(proxy(type + "1"), goods, owners, provider));
        // Non-proxy platform objects are named from getName: a picture gets the "StdPicture."
        // prefix, while a color's name is returned unchanged.
        assertEquals("StdPicture.Logo", service.generateSymbolicName(new Picture(), goods, owners, provider));
        assertEquals("Red", service.generateSymbolicName(new Color(), goods, owners, provider));
    }

    @Test
    public void fqnGeneratorUsesThePackageDelegateTheOwnerAndTheCacheOfItsProvider() throws Exception
    {
        TranslatedTopObjectFqnGenerator generator =
            SyncPlugin.getDefault().getInjector().getInstance(TranslatedTopObjectFqnGenerator.class);
        IProjectTranslationProvider provider = provider();
        BmObject goods = Fixture.topObject(Fixture.source().getProject(), "Catalog.Товары");

        // The top object gets its translated name, and its nested "help" object gets that name
        // followed by ".Help".
        assertEquals("Catalog.Goods", generator.generateFqn(goods, provider));
        assertEquals("Catalog.Goods.Help", generator.generateFqn((EObject)get(goods, "help"), provider));

        // Seeds the second provider's cache for the catalog's URI through the supplier, so that
        // this provider returns "Catalog.Cached". The first provider still computes
        // "Catalog.Goods".
        IProjectTranslationProvider cached = provider();
        cached.getCache(TranslatedTopObjectCache.class).getTranslation(EcoreUtil.getURI(goods), () -> "Catalog.Cached");
        assertEquals("Catalog.Cached", generator.generateFqn(goods, cached));
        assertEquals("Catalog.Goods", generator.generateFqn(goods, provider));
    }

    /** A platform picture. */
    private static final class Picture
        extends MinimalEObjectImpl.Container
        implements PlatformPicture
    {
        /**
         * Fixed name that the service turns into "StdPicture.Logo".
         */
        @Override
        public String getName()
        {
            return "Logo";
        }
    }

    /** A platform color. */
    private static final class Color
        extends MinimalEObjectImpl.Container
        implements PlatformColor
    {
        /**
         * Fixed name that the service returns as is.
         */
        @Override
        public String getName()
        {
            return "Red";
        }
    }
}
