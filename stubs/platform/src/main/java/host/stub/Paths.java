// Stand-in for the host IDE's FQN/path converter and file system support:
// src/Configuration/Configuration.mdo <-> Configuration, src/Catalogs/<Name>/<Name>.mdo <-> Catalog.<Name>,
// src/Catalogs/<Name>/<Feature>.<ext> <-> Catalog.<Name>.<Feature> for Help.html and ManagerModule.bsl.
package host.stub;

import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupport;
import com._1c.g5.v8.dt.core.filesystem.IProjectFileSystemSupportProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Converts between project-relative paths and FQNs for only the configuration file and
 * four-segment catalog paths: the catalog's own .mdo file, Help.html and ManagerModule.bsl;
 * anything else gives null. The EClass overload only checks that the FQN starts with the class
 * name, every project gets this same instance, and getFile throws IllegalArgumentException unless
 * the object's resource has a platform resource URI.
 */
public class Paths
    implements IQualifiedNameFilePathConverter, IProjectFileSystemSupportProvider, IProjectFileSystemSupport
{
    private static final String CONFIGURATION = "Configuration"; //$NON-NLS-1$

    static final String CONFIGURATION_PATH = "src/Configuration/Configuration.mdo"; //$NON-NLS-1$

    private static final String CATALOG = "Catalog"; //$NON-NLS-1$

    private static final String CATALOGS = "src/Catalogs/"; //$NON-NLS-1$

    private static final String MDO = "mdo"; //$NON-NLS-1$

    /** The external property files of a catalog, by feature, with their extensions. */
    private static final Map<String, String> EXTERNAL_PROPERTIES = Map.of("Help", "html", "ManagerModule", "bsl"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    @Override
    public QualifiedName getFqn(IFile file)
    {
        IPath path = file.getProjectRelativePath();
        if (path.toString().equals(CONFIGURATION_PATH))
        {
            return QualifiedName.create(CONFIGURATION);
        }
        if (path.segmentCount() != 4 || !new Path(CATALOGS).isPrefixOf(path))
        {
            return null;
        }
        String name = path.segment(2);
        String base = path.removeFileExtension().lastSegment();
        String extension = path.getFileExtension();
        if (base.equals(name) && MDO.equals(extension))
        {
            return QualifiedName.create(CATALOG, name);
        }
        return extension != null && extension.equals(EXTERNAL_PROPERTIES.get(base))
            ? QualifiedName.create(CATALOG, name, base) : null;
    }

    @Override
    public String getFilePath(String fqn)
    {
        return getFilePath(QualifiedName.create(fqn.split("\\."))); //$NON-NLS-1$
    }

    @Override
    public String getFilePath(QualifiedName fqn)
    {
        List<String> segments = fqn.getSegments();
        if (segments.equals(List.of(CONFIGURATION)))
        {
            return CONFIGURATION_PATH;
        }
        if (segments.size() < 2 || segments.size() > 3 || !segments.get(0).equals(CATALOG))
        {
            return null;
        }
        String folder = CATALOGS + segments.get(1) + '/';
        if (segments.size() == 2)
        {
            return folder + segments.get(1) + '.' + MDO;
        }
        String extension = EXTERNAL_PROPERTIES.get(segments.get(2));
        return extension == null ? null : folder + segments.get(2) + '.' + extension;
    }

    @Override
    public IPath getFilePath(String fqn, EClass eClass)
    {
        String path = fqn.startsWith(eClass.getName()) ? getFilePath(fqn) : null;
        return path == null ? null : new Path(path);
    }

    @Override
    public IProjectFileSystemSupport getProjectFileSystemSupport(IProject project)
    {
        return this;
    }

    /** The file of the resource that holds the object. */
    @Override
    public IFile getFile(EObject object)
    {
        Resource resource = object.eResource();
        if (resource == null || !resource.getURI().isPlatformResource())
        {
            throw new IllegalArgumentException("The object is in no file of a project: " + object); //$NON-NLS-1$
        }
        return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(resource.getURI().toPlatformString(true)));
    }
}
