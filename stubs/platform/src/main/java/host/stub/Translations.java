// Stand-in for the translation tool's services. A language project is the workspace project
// <source>-<language code>. Feature keys are the top object's FQN, the containment path below it
// and the feature (Catalog.Goods.synonym). A metadata object's name is a model feature and an id,
// a string map an interface feature. Translation preferences and the converter's language are the
// project's preferences; the converter records its key mappings in the project's .keymappings file.
// The sync cache keeps the target paths recorded per translated project.
package host.stub;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassFactory;
import com.e1c.langtool.collector.FeatureKey;
import com.e1c.langtool.converter.IConverterManager;
import com.e1c.langtool.converter.IConverterService;
import com.e1c.langtool.emf.naming.ITranslationFeatureKeyProvider;
import com.e1c.langtool.emf.settings.EFeatureSettings;
import com.e1c.langtool.emf.settings.IFeatureSettingsService;
import com.e1c.langtool.platform.ITranslatedProject;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.platform.TranslateLanguage;
import com.e1c.langtool.sync.SyncCache;
import com.e1c.langtool.sync.SyncCacheProvider;
import com.e1c.langtool.v8.dt.TranslationPreferences;
import com.e1c.langtool.v8.dt.settings.DtFeatureSettings;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * The language project of Shop for code en is the workspace project Shop-en. A feature key walks
 * up the containers to the first top object, prepending each containing feature's name and then
 * the top object's FQN, so synonym on an object held by Catalog.Goods under attributes gives
 * Catalog.Goods.attributes.synonym. Metadata-package name and scriptVariant are model features,
 * name alone also an id; string-to-string map features are interface ones; a feature named format
 * is a format. Each converter mapping reloads, updates and rewrites the whole .keymappings
 * properties file under one lock shared by all projects, value mappings keyed as file#sourceKey.
 * Each translated project's recorded paths live in an in-memory set that is returned directly.
 */
public class Translations
    implements ITranslatingProjectManager, ITranslationFeatureKeyProvider, IFeatureSettingsService,
    IConverterService, TranslationPreferences, SyncCacheProvider
{
    /** The preference node of a project that holds its translation settings. */
    public static final String PREFERENCES = "com.e1c.langtool"; //$NON-NLS-1$

    public static final String KEY_MAPPING_CACHE = "enablePersistentKeyMappingCache"; //$NON-NLS-1$

    public static final String CONVERTER_LANGUAGE = "converterLanguage"; //$NON-NLS-1$

    public static final String KEY_MAPPINGS = ".keymappings"; //$NON-NLS-1$

    private final Map<IProject, SyncCache> syncCaches = new ConcurrentHashMap<>();

    @Override
    public IProject getLanguageProject(ITranslatingProject project, TranslateLanguage language)
    {
        return ResourcesPlugin.getWorkspace()
            .getRoot()
            .getProject(project.getProject().getName() + '-' + language.getLanguageCode());
    }

    @Override
    public FeatureKey getFeatureKey(EObject object, EFeatureSettings settings)
    {
        LinkedList<String> segments = new LinkedList<>();
        segments.add(settings.getFeature().getName());
        for (EObject current = object; current != null; current = current.eContainer())
        {
            if (current instanceof IBmObject && ((IBmObject)current).bmIsTop())
            {
                segments.addAll(0, QualifiedName.create(((IBmObject)current).bmGetFqn().split("\\.")).getSegments()); //$NON-NLS-1$
                break;
            }
            if (current.eContainingFeature() != null)
            {
                segments.addFirst(current.eContainingFeature().getName());
            }
        }
        return new FeatureKey(QualifiedName.create(segments));
    }

    @Override
    public boolean isModelFeature(EAttribute attribute, EObject object)
    {
        return object.eClass().getEPackage() == MdClassFactory.METADATA
            && ("name".equals(attribute.getName()) || "scriptVariant".equals(attribute.getName())); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public boolean isInterfaceFeature(EStructuralFeature feature, EObject object)
    {
        return feature.getEType() == EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY;
    }

    @Override
    public EFeatureSettings getSettings(EStructuralFeature feature, EObject object)
    {
        boolean id = feature instanceof EAttribute && "name".equals(feature.getName()) //$NON-NLS-1$
            && isModelFeature((EAttribute)feature, object);
        return new Settings(feature, id, isInterfaceFeature(feature, object), "format".equals(feature.getName())); //$NON-NLS-1$
    }

    @Override
    public IConverterManager getManager(IProject project)
    {
        return new Converter(project);
    }

    @Override
    public TranslationProperties getTranslationProperties(IProject project)
    {
        return new TranslationProperties(preferences(project).getBoolean(KEY_MAPPING_CACHE, false));
    }

    @Override
    public SyncCache getSyncCache(ITranslatedProject project)
    {
        return syncCaches.computeIfAbsent(project.getProject(), p -> new PathCache());
    }

    private static IEclipsePreferences preferences(IProject project)
    {
        return new ProjectScope(project).getNode(PREFERENCES);
    }

    /** The settings of one feature. */
    private record Settings(EStructuralFeature feature, boolean id, boolean interfaceFeature, boolean format)
        implements DtFeatureSettings
    {
        @Override
        public EStructuralFeature getFeature()
        {
            return feature;
        }

        @Override
        public boolean isId()
        {
            return id;
        }

        @Override
        public boolean isInterface()
        {
            return interfaceFeature;
        }

        @Override
        public boolean isFormat()
        {
            return format;
        }
    }

    /** The converter of one project: its language from the preferences, its key mappings in a file. */
    private record Converter(IProject project)
        implements IConverterManager
    {
        @Override
        public TranslateLanguage getLanguage()
        {
            return new TranslateLanguage(preferences(project).get(CONVERTER_LANGUAGE, "")); //$NON-NLS-1$
        }

        @Override
        public void updateConvertedKey(IPath sourcePath, IPath targetPath)
        {
            store(sourcePath.toString(), targetPath.toString());
        }

        @Override
        public void updateConvertedValues(IPath filePath, FeatureKey sourceKey, FeatureKey targetKey)
        {
            store(filePath + "#" + sourceKey, targetKey.toString()); //$NON-NLS-1$
        }

        private void store(String source, String target)
        {
            java.nio.file.Path file = project.getLocation().append(KEY_MAPPINGS).toFile().toPath();
            synchronized (Converter.class)
            {
                Properties mappings = new Properties();
                try
                {
                    if (Files.exists(file))
                    {
                        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8))
                        {
                            mappings.load(reader);
                        }
                    }
                    mappings.setProperty(source, target);
                    try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8))
                    {
                        mappings.store(writer, null);
                    }
                }
                catch (IOException e)
                {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /** The paths recorded for one translated project. */
    private static final class PathCache
        implements SyncCache
    {
        private final Set<IPath> paths = ConcurrentHashMap.newKeySet();

        @Override
        public void add(IPath path)
        {
            paths.add(path);
        }

        @Override
        public Collection<IPath> allSynchronizedResources()
        {
            return paths;
        }
    }
}
