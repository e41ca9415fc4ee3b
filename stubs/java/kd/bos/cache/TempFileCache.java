/*
 * Host stand-in: the temporary file cache. A file saved is kept below <root>/tempfile/<id>/ (root
 * as FileService's) and is named by the relative address returned; the timeout is not enforced.
 */
package kd.bos.cache;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.stub.Store;

public class TempFileCache {
    TempFileCache() {
    }

    /** Keeps the content and gives its address relative to the domain: tempfile/download.do?id=<id>&name=<name>. */
    public String saveAsUrl(String name, byte[] content, int timeout) {
        String id = String.valueOf(Store.genId());
        try {
            Path file = dir(id).resolve(name);
            Files.createDirectories(file.getParent());
            Files.write(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot keep " + name, e);
        }
        return "tempfile/download.do?id=" + id + "&name=" + name;
    }

    /** Stand-in: the content kept under an address saveAsUrl gave (with or without the domain before it). */
    public byte[] get(String url) throws IOException {
        String query = url.substring(url.indexOf('?') + 1);
        String id = query.replaceAll(".*\\bid=([^&]*).*", "$1");
        String name = query.replaceAll(".*\\bname=(.*)$", "$1");
        return Files.readAllBytes(dir(id).resolve(name));
    }

    private static Path dir(String id) {
        return FileServiceFactory.root().resolve("tempfile").resolve(id);
    }
}
