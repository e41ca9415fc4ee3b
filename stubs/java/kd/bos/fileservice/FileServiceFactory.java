/* Host stand-in: the file services; the attachment service keeps its files below <root>/attachment (see FileService). */
package kd.bos.fileservice;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileServiceFactory {
    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return new FileService(root().resolve("attachment"));
    }

    /** Stand-in: the directory the file services keep their files below. */
    public static Path root() {
        return Paths.get(System.getProperty("kd.fileservice.root",
                Paths.get(System.getProperty("java.io.tmpdir"), "kd-fileservice").toString()));
    }
}
