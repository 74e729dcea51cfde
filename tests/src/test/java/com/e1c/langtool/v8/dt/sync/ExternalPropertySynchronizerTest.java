/*
 * Tests the synchronizers for files that belong to a metadata object's property, such as Help.html
 * and ManagerModule.bsl. The tests check where the target file lands under the translated owner,
 * which language variant it takes from the Trade-en language project, and what the base class
 * hands to a subclass. They also cover the edge cases: an empty result when there is no owner or
 * no translated FQN, a cancel status when the source file is missing, and a fallback folder when
 * the target path does not convert back. Some tests replace fields of a synchronizer taken from
 * the sync plug-in's injector, while Recording captures the arguments of the abstract synchronize
 * step.
 */
package com.e1c.langtool.v8.dt.sync;

import static com.e1c.langtool.v8.dt.sync.Fixture.DE;
import static com.e1c.langtool.v8.dt.sync.Fixture.EN;
import static com.e1c.langtool.v8.dt.sync.Fixture.MONITOR;
import static com.e1c.langtool.v8.dt.sync.Fixture.RU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.e1c.g5.dt.core.api.platform.BmOperationContext;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.v8.dt.internal.sync.SyncPlugin;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.e1c.langtool.v8.dt.translator.ProjectTranslationProvider;

import host.stub.Paths;
import host.stub.TranslatedConfigurationProject;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.naming.QualifiedName;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OsgiRunner.class)
public class ExternalPropertySynchronizerTest
{
    private static final String HELP = "src/Catalogs/Товары/Help.html";

    private static final String MODULE = "src/Catalogs/Товары/ManagerModule.bsl";

    private static ReplacebleExternalPropertySynchronizer replaceable()
    {
        // Comes from the sync plug-in's injector, so its injected collaborators are set before a
        // test replaces one of them.
        return SyncPlugin.getDefault().getInjector().getInstance(ReplacebleExternalPropertySynchronizer.class);
    }

    /** Synchronizes the source file into a new target project in one session. */
    private static List<IResource> synchronize(AbstractExternalPropertySynchronizer synchronizer, String projectName,
        TranslateLanguage language, String path) throws Exception
    {
        TranslatedConfigurationProject target = Fixture.translated(projectName, language);
        BmSyncSession session = Fixture.begin(target);
        // Only the public entry point is used here, so the base class does its full routing before
        // the subclass step runs.
        Collection<IResource> result =
            synchronizer.synchronize(Fixture.sourceFile(path), Fixture.source(), target, session, MONITOR);
        Fixture.end(session);
        // Copies the result into a List, so it can be compared with List.of by equality.
        return List.copyOf(result);
    }

    private static IFile file(String projectName, String path) throws Exception
    {
        // The language only serves to build the project handle; files are compared by project name
        // and path.
        return Fixture.translated(projectName, EN).getProject().getFile(path);
    }

    @Test
    public void replaceableFileLandsUnderTheTranslatedOwnerWithItsLanguageVariant() throws Exception
    {
        // Takes the instance registered at the extension point, cast so it can be passed to the
        // helper's parameter type.
        List<IResource> result = synchronize((AbstractExternalPropertySynchronizer)Fixture.synchronizer(
            "com.e1c.langtool.v8.dt.sync.ReplacebleExternalProperty"), "HelpEn", EN, HELP);

        // The file keeps its source name Help.html, not Help_en.html, but moves under the
        // translated owner folder Goods.
        IFile help = file("HelpEn", "src/Catalogs/Goods/Help.html");
        assertEquals(List.of(help), result);
        IProject languageProject = ResourcesPlugin.getWorkspace().getRoot().getProject("Trade-en");
        // The content comes from the Trade-en language project's Help_en.html, not from Trade's
        // Help.html.
        assertEquals(Fixture.read(languageProject.getFile("src/Catalogs/Товары/Help_en.html")), Fixture.read(help));
    }

    @Test
    public void subclassGetsTheOwnerThePropertyAndItsReferenceAndThePropertyIsUnloaded() throws Exception
    {
        // Created by the injector, so the base class's injected fields are filled, just as they
        // are for registered synchronizers.
        Recording synchronizer = SyncPlugin.getDefault().getInjector().getInstance(Recording.class);

        List<IResource> result = synchronize(synchronizer, "ModuleEn", EN, MODULE);

        assertEquals(List.of(file("ModuleEn", "src/Catalogs/Goods/ManagerModule.bsl")), result);
        // The owner is the very same top object from the source model, Catalog.Товары, not a copy.
        assertSame(Fixture.topObject(Fixture.source().getProject(), "Catalog.Товары"), synchronizer.owner);
        // The property is the owner's managerModule reference, the one that points to the module
        // object.
        assertEquals("managerModule", synchronizer.property.getName());
        assertEquals(Fixture.read(Fixture.sourceFile(MODULE)), synchronizer.text);
        // Once synchronize has returned, the module object is a proxy without a resource, so a
        // subclass must read anything it needs during the call.
        assertTrue(synchronizer.top.eIsProxy());
        assertNull(synchronizer.top.eResource());
    }

    @Test
    public void sourceFileIsKeptWhenTheDefaultLanguageStaysOrHasNoVariant() throws Exception
    {
        // For RU the default language does not change, and for DE the sample has no language
        // project, so in both cases the source file is kept.
        for (TranslateLanguage language : List.of(RU, DE))
        {
            // Each language gets its own target project name, so the two runs do not share a
            // target.
            String project = "Help" + language.getLanguageCode();
            // The target path equals the source path, with the untranslated owner folder.
            assertEquals(List.of(file(project, HELP)), synchronize(replaceable(), project, language, HELP));
            assertEquals(Fixture.read(Fixture.sourceFile(HELP)), Fixture.read(file(project, HELP)));
        }
    }

    @Test
    public void noOwnerOrNoTranslatedFqnGivesAnEmptyResult() throws Exception
    {
        // Readme.txt under src/Docs belongs to no metadata object, so there is nothing to
        // synchronize.
        assertEquals(List.of(), synchronize(replaceable(), "NoOwnerEn", EN, "src/Docs/Readme.txt"));

        ReplacebleExternalPropertySynchronizer synchronizer = replaceable();
        // A generator that returns null for every object leaves the owner with no translated FQN.
        synchronizer.topObjectFqnGenerator = (object, translationProvider) -> null;
        assertEquals(List.of(), synchronize(synchronizer, "NoFqnEn", EN, HELP));
    }

    @Test
    public void missingSourceFileCancels() throws Exception
    {
        TranslatedConfigurationProject target = Fixture.translated("MissingEn", EN);
        IProjectTranslationProvider provider = ProjectTranslationProvider.create(target);

        // This overload is reached directly, with a null operation context, and it still returns
        // the cancel status for a source file that does not exist.
        assertEquals(Status.CANCEL_STATUS,
            replaceable().synchronize(Fixture.sourceFile("src/Catalogs/Товары/Missing.html"), null,
                target.getProject(), target.getProject().getFile(HELP), Fixture.session(target), provider, MONITOR));
    }

    @Test
    public void targetPathThatDoesNotConvertBackFallsBackToTheTranslatedOwnersFolder() throws Exception
    {
        ReplacebleExternalPropertySynchronizer synchronizer = replaceable();
        // This converter maps three-segment FQNs to an Ext subfolder, a path that does not convert
        // back to the owner.
        synchronizer.qualifiedNameFilePathConverter = new Paths()
        {
            @Override
            public String getFilePath(QualifiedName fqn)
            {
                // For example, a segment Goods gives src/Catalogs/Goods/Ext/Help.html.
                return fqn.getSegmentCount() == 3 ? "src/Catalogs/" + fqn.getSegment(1) + "/Ext/Help.html"
                    : super.getFilePath(fqn);
            }
        };

        // Even so, the result is the plain file under the translated owner's folder, not the Ext
        // path.
        assertEquals(List.of(file("FallbackEn", "src/Catalogs/Goods/Help.html")),
            synchronize(synchronizer, "FallbackEn", EN, HELP));
    }

    /** Records what the base class hands to its subclass. */
    public static class Recording
        extends ExternalPropertySynchronizer
    {
        private EObject owner;

        private EObject top;

        private EReference property;

        /**
         * The text is copied during the call because the module object is unloaded afterwards, as
         * the assertions at the end of the subclass test show.
         */
        private String text;

        @Override
        public String getId()
        {
            // Uses the class name as a unique id.
            return Recording.class.getName();
        }

        @Override
        protected IStatus synchronize(IFile sourceFile, BmOperationContext operationContext, EObject owner,
            EObject top, EReference property, IProject target, IFile targetFile, BmSyncSession bmSession,
            IProjectTranslationProvider translationProvider, IProgressMonitor monitor)
        {
            this.owner = owner;
            this.top = top;
            this.property = property;
            this.text = (String)Fixture.get(top, "text");
            // Writes nothing itself, and the result of that test still lists the target file.
            return Status.OK_STATUS;
        }
    }
}
