/*
 * Tests the synchronizer registered for .mdo files against the shared Russian sample project
 * Trade. Each test builds a target project through Fixture, runs the synchronizer over one or more
 * source files in a single session, and then checks the target workspace and the target model,
 * where objects are looked up by translated FQN. The tests cover translated names, texts and
 * references, reuse of a target object across repeated runs, and key mappings that depend on the
 * source project's preferences. Each test uses its own target project name, but all of them share
 * the one imported source project.
 */
package com.e1c.langtool.v8.dt.sync;

import static com.e1c.langtool.v8.dt.sync.Fixture.DE;
import static com.e1c.langtool.v8.dt.sync.Fixture.EN;
import static com.e1c.langtool.v8.dt.sync.Fixture.MONITOR;
import static com.e1c.langtool.v8.dt.sync.Fixture.get;
import static com.e1c.langtool.v8.dt.sync.Fixture.topObject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com._1c.g5.v8.bm.core.BmObject;
import com.e1c.langtool.platform.TranslateLanguage;

import host.stub.TranslatedConfigurationProject;
import host.stub.Translations;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class BmObjectSynchronizerTest
{
    /**
     * Same id that Example.route gives .mdo files, so the test uses the synchronizer the example
     * host would pick.
     */
    private static final String ID = "com.e1c.langtool.v8.dt.sync.BmObjectDefault";

    private static final String GOODS = "src/Catalogs/Товары/Товары.mdo";

    /**
     * Goods refers to this catalog through its owners, so synchronizing both files in one session
     * lets that reference resolve inside the target project.
     */
    private static final String WAREHOUSES = "src/Catalogs/Склады/Склады.mdo";

    /** Synchronizes the source files into the target project in one session; the result of the first. */
    private static Collection<IResource> synchronize(String projectName, TranslateLanguage language,
        String... paths) throws Exception
    {
        // The target project gets a single language, which is also its default.
        TranslatedConfigurationProject target = Fixture.translated(projectName, language);
        BmSyncSession session = Fixture.begin(target);
        Collection<IResource> result = null;
        for (String path : paths)
        {
            Collection<IResource> files = Fixture.synchronizer(ID)
                .synchronize(Fixture.sourceFile(path), Fixture.source(), target, session, MONITOR);
            // Keeps only the first path's result, so callers assert on the first file, while later
            // paths only fill the target model.
            result = result == null ? files : result;
        }
        // Ends only after every path has run, so afterSynchronized runs once for the whole batch,
        // as it does in Example.main.
        Fixture.end(session);
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void catalogIsSynchronizedWithTranslatedNameTextsAndReferences() throws Exception
    {
        // GOODS comes first, so the result belongs to Goods, while WAREHOUSES only supplies the
        // owner object.
        Collection<IResource> result = synchronize("CatalogsEn", EN, GOODS, WAREHOUSES);

        // Reaches the CatalogsEn workspace project again by its name.
        IProject project = Fixture.translated("CatalogsEn", EN).getProject();
        // The result is exactly one file, under the translated folder and file name, not the
        // source's Товары path.
        assertEquals(List.of(project.getFile("src/Catalogs/Goods/Goods.mdo")), List.copyOf(result));
        assertTrue(project.getFile("src/Catalogs/Goods/Goods.mdo").exists());
        BmObject goods = topObject(project, "Catalog.Goods");
        assertEquals("Goods", get(goods, "name"));
        // After synchronization the synonym map has only an en entry, and no ru entry is left.
        assertEquals(Map.of("en", "Goods"), Map.copyOf(((EMap<String, String>)get(goods, "synonym")).map()));
        // The format value is now found under the target language key en.
        assertEquals("NFD=2; NG=0", ((EMap<String, String>)get(goods, "format")).get("en"));
        // The comment text keeps its source-language value.
        assertEquals("Номенклатура", get(goods, "comment"));
        EObject owner = ((List<EObject>)get(goods, "owners")).get(0);
        // The owner reference points into the target project by translated FQN, not back into
        // Trade.
        assertEquals("bm://CatalogsEn/Catalog.Warehouses", EcoreUtil.getURI(owner).toString());
    }

    @Test
    public void existingTargetObjectIsReusedByUuidOrTranslatedFqnAndRenamed() throws Exception
    {
        // A German run leaves the name untranslated, which creates the object the later English
        // runs must reuse.
        synchronize("ReusedEn", DE, GOODS);
        IProject project = Fixture.translated("ReusedEn", EN).getProject();
        BmObject untranslated = topObject(project, "Catalog.Товары");
        assertEquals("Товары", get(untranslated, "name"));

        // The English run must find the object made by the German run, rename it in place rather
        // than create a second object, and move its file.
        synchronize("ReusedEn", EN, GOODS);
        assertSame(untranslated, topObject(project, "Catalog.Goods"));
        assertEquals("Goods", get(untranslated, "name"));
        assertNull(topObject(project, "Catalog.Товары"));
        // The file under the old source-language folder is gone after the rename.
        assertFalse(project.getFile(GOODS).exists());
        assertTrue(project.getFile("src/Catalogs/Goods/Goods.mdo").exists());

        // A third run now finds the object under its translated FQN Catalog.Goods and still
        // returns the same instance.
        synchronize("ReusedEn", EN, GOODS);
        assertSame(untranslated, topObject(project, "Catalog.Goods"));
    }

    @Test
    public void keyMappingsAreRecordedOnlyWhenEnabledForTheConverterOfTheDefaultLanguage() throws Exception
    {
        IProject source = Fixture.source().getProject();
        // The settings live on the source project, which every test shares, so the finally block
        // must clear them.
        IEclipsePreferences preferences = new ProjectScope(source).getNode(Translations.PREFERENCES);
        File mappings = source.getLocation().append(Translations.KEY_MAPPINGS).toFile();
        try
        {
            preferences.putBoolean(Translations.KEY_MAPPING_CACHE, true);
            // The converter language en matches the target's default EN, which is the case that
            // records mappings.
            preferences.put(Translations.CONVERTER_LANGUAGE, "en");
            synchronize("MappedEn", EN, WAREHOUSES);
            Properties recorded = new Properties();
            try (Reader reader = new FileReader(mappings, StandardCharsets.UTF_8))
            {
                recorded.load(reader);
            }
            // A file key maps the source path to the translated path.
            assertEquals("src/Catalogs/Warehouses/Warehouses.mdo", recorded.get(WAREHOUSES));
            // A feature key has the form path#FQN.feature and maps to the translated FQN.feature.
            assertEquals("Catalog.Warehouses.synonym", recorded.get(WAREHOUSES + "#Catalog.Склады.synonym"));

            // The file is deleted so that the next two checks see only new writes.
            mappings.delete();
            // The converter language de no longer matches the target's default EN, so nothing may
            // be written.
            preferences.put(Translations.CONVERTER_LANGUAGE, "de");
            synchronize("OtherLanguageEn", EN, WAREHOUSES);
            assertFalse(mappings.exists());

            // With the cache turned off, nothing is written even though the languages match.
            preferences.putBoolean(Translations.KEY_MAPPING_CACHE, false);
            preferences.put(Translations.CONVERTER_LANGUAGE, "en");
            synchronize("DisabledEn", EN, WAREHOUSES);
            assertFalse(mappings.exists());
        }
        finally
        {
            // Clears the preferences and the file so that later tests on the shared source project
            // start without mappings.
            preferences.clear();
            mappings.delete();
        }
    }
}
