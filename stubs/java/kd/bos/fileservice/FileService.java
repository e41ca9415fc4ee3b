/*
 * Host stand-in: a file service keeps its files as plain files below one directory, so a run can
 * put them there and read them back: the system property "kd.fileservice.root" (default
 * <java.io.tmpdir>/kd-fileservice), then the service's own folder, then the file's path.
 */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileService {
    private final Path root;

    FileService(Path root) {
        this.root = root;
    }

    /** The stored file of this path; a missing file throws an IOException. */
    public InputStream getInputStream(String path) throws IOException {
        return Files.newInputStream(file(path));
    }

    /** Stand-in: stores content under the path and gives the path back. */
    public String upload(String path, byte[] content) {
        try {
            Path file = file(path);
            Files.createDirectories(file.getParent());
            Files.write(file, content);
            return path;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot store " + path, e);
        }
    }

    private Path file(String path) {
        return root.resolve(path.replaceFirst("^/+", "")).normalize();
    }
}
