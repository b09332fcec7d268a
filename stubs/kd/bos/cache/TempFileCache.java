// Stand-in of the host framework (plain, in memory): the shared cache of temporary files, kept in a temp folder and reached by URL.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class TempFileCache {

    private static Path root;

    /** Stores the stream's content under the given file name and returns the file's URL. */
    public static String saveAsUrl(String name, InputStream in) throws IOException {
        Path file = Files.createDirectories(root().resolve(UUID.randomUUID().toString())).resolve(name);
        Files.copy(in, file);
        return file.toUri().toString();
    }

    private static synchronized Path root() throws IOException {
        if (root == null) {
            root = Files.createTempDirectory("tempfilecache");
        }
        return root;
    }
}
