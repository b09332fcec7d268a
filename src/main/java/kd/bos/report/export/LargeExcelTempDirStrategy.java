package kd.bos.report.export;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.poi.util.TempFileCreationStrategy;

/**
 * Puts the temporary files of streaming workbooks in their own sub-folder of java.io.tmpdir,
 * created when missing (for example after a clean-up of the temp folder).
 */
public class LargeExcelTempDirStrategy implements TempFileCreationStrategy {

    private static final String DIR_NAME = "kd-large-excel";

    @Override
    public File createTempFile(String prefix, String suffix) throws IOException {
        return Files.createTempFile(dir(), prefix, suffix).toFile();
    }

    @Override
    public File createTempDirectory(String prefix) throws IOException {
        return Files.createTempDirectory(dir(), prefix).toFile();
    }

    private static Path dir() throws IOException {
        return Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), DIR_NAME));
    }
}
