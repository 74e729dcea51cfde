// Stand-in for the host IDE's launcher: starts a real Equinox framework with the Eclipse workspace in
// a folder, installs the Eclipse, OSGi and project bundles found on the class path (jars or class
// folders), exports every other jar's packages from the launcher's class loader, and runs a class
// of one of the bundles. Run from the class path, not as a bundle.
package host.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public final class Launcher
{
    private static final Pattern BUNDLES = Pattern.compile(
        "(org\\.eclipse\\.core|org\\.eclipse\\.equinox|org\\.apache\\.felix|org\\.osgi|com\\.sun\\.jna|com\\.e1c\\.langtool\\.v8\\.dt\\.sync|stubs\\.).*"); //$NON-NLS-1$

    private static final String SCR = "org.apache.felix.scr"; //$NON-NLS-1$

    /**
     * Arguments: the folder of the framework and its workspace, the symbolic name of a bundle, a class of
     * it with a static main(String[]), then that class's own arguments.
     */
    public static void main(String[] args) throws Exception
    {
        Framework framework = start(new File(args[0]));
        try
        {
            bundle(framework, args[1]).loadClass(args[2])
                .getMethod("main", String[].class) //$NON-NLS-1$
                .invoke(null, (Object)Arrays.copyOfRange(args, 3, args.length));
        }
        finally
        {
            framework.stop();
            framework.waitForStop(60_000);
        }
    }

    public static Framework start(File folder) throws Exception
    {
        Map<String, String> configuration = new HashMap<>();
        configuration.put(Constants.FRAMEWORK_STORAGE, new File(folder, "configuration").getAbsolutePath()); //$NON-NLS-1$
        configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        configuration.put("osgi.instance.area", new File(folder, "workspace").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
        List<File> bundles = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) //$NON-NLS-1$
        {
            File file = new File(entry);
            String name = symbolicName(file);
            if (name != null && BUNDLES.matcher(name).matches())
            {
                bundles.add(file);
            }
            else if (file.isFile() && !"org.eclipse.osgi".equals(name)) //$NON-NLS-1$
            {
                packages.addAll(packages(file));
            }
        }
        configuration.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, String.join(",", packages)); //$NON-NLS-1$
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
        framework.start();
        List<Bundle> installed = new ArrayList<>();
        for (File file : bundles)
        {
            installed.add(framework.getBundleContext().installBundle("reference:" + file.toURI())); //$NON-NLS-1$
        }
        installed.sort(Comparator.comparing(bundle -> !SCR.equals(bundle.getSymbolicName())));
        for (Bundle bundle : installed)
        {
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null)
            {
                bundle.start();
            }
        }
        return framework;
    }

    public static Bundle bundle(Framework framework, String symbolicName)
    {
        return Arrays.stream(framework.getBundleContext().getBundles())
            .filter(bundle -> symbolicName.equals(bundle.getSymbolicName()))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No bundle " + symbolicName)); //$NON-NLS-1$
    }

    private static String symbolicName(File entry) throws IOException
    {
        Manifest manifest = null;
        if (entry.isDirectory() && new File(entry, JarFile.MANIFEST_NAME).isFile())
        {
            try (InputStream contents = new FileInputStream(new File(entry, JarFile.MANIFEST_NAME)))
            {
                manifest = new Manifest(contents);
            }
        }
        else if (entry.isFile())
        {
            try (JarFile jar = new JarFile(entry))
            {
                manifest = jar.getManifest();
            }
        }
        String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
        return name == null ? null : name.split(";")[0].trim(); //$NON-NLS-1$
    }

    private static Set<String> packages(File jar) throws IOException
    {
        Set<String> packages = new TreeSet<>();
        try (JarFile file = new JarFile(jar))
        {
            for (JarEntry entry : (Iterable<JarEntry>)file.stream()::iterator)
            {
                String name = entry.getName();
                if (name.endsWith(".class") && name.indexOf('/') > 0 && !name.startsWith("META-INF/")) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
                }
            }
        }
        return packages;
    }

    private Launcher()
    {
    }
}
