package com.e1c.langtool.v8.dt.sync;

import host.stub.Launcher;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.launch.Framework;

/**
 * Runs a test class inside the framework, started once for all tests in target/framework: the class is
 * loaded from the test fragment of the plug-in and run by the JUnit 4 runner.
 */
public class OsgiRunner
    extends Runner
{
    /**
     * One framework is shared by every test class in this JVM and is never stopped here.
     */
    private static Framework framework;

    private final Runner runner;

    public OsgiRunner(Class<?> testClass) throws Exception
    {
        // The class lock ensures that runners built concurrently start just one framework.
        synchronized (OsgiRunner.class)
        {
            if (framework == null)
            {
                File folder = new File("target/framework"); //$NON-NLS-1$
                // Leftovers from an earlier run are removed so each run starts from an empty
                // state.
                if (folder.exists())
                {
                    com._1c.g5.v8.dt.common.FileUtil.deleteRecursively(folder);
                }
                framework = Launcher.start(folder);
            }
        }
        // The class is loaded again through the bundle. Its tests then run against the framework's
        // classes, not the copies on the JUnit class path.
        runner = new BlockJUnit4ClassRunner(
            Launcher.bundle(framework, "com.e1c.langtool.v8.dt.sync").loadClass(testClass.getName())); //$NON-NLS-1$
    }

    @Override
    public Description getDescription()
    {
        return runner.getDescription();
    }

    @Override
    public void run(RunNotifier notifier)
    {
        runner.run(notifier);
    }
}
