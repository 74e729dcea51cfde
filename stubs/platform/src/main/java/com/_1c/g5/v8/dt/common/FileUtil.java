// Stand-in for the host IDE's file helpers.
package com._1c.g5.v8.dt.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class FileUtil
{
    public static File createTempDirectory(String prefix) throws IOException
    {
        return Files.createTempDirectory(prefix).toFile();
    }

    public static void deleteRecursively(File file) throws IOException
    {
        try (Stream<Path> paths = Files.walk(file.toPath()))
        {
            for (Path path : (Iterable<Path>)paths.sorted(Comparator.reverseOrder())::iterator)
            {
                Files.delete(path);
            }
        }
    }

    private FileUtil()
    {
    }
}
