// Stand-in of the host framework (plain, in memory): the attachment file service, keeping files under a temp folder and reached by URL.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class AttachmentFileService {

    private static Path root;

    /** Stores the stream's content at the given relative path and returns the file's URL. */
    public static String upload(String path, InputStream in) throws IOException {
        Path file = root().resolve(path).normalize();
        if (!file.startsWith(root)) {
            throw new IOException("path outside the file service: " + path);
        }
        Files.createDirectories(file.getParent());
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        return file.toUri().toString();
    }

    private static synchronized Path root() throws IOException {
        if (root == null) {
            root = Files.createTempDirectory("attachments");
        }
        return root;
    }
}
