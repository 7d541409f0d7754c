// Stand-in for the platform's file service factory: files live under the folder named by the system property
// "hlcm.fileservice.root" (default <java.io.tmpdir>/hlcm-files); a path naming a file there resolves to its full path.
package kd.bos.fileservice.extension;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileServiceExtFactory {

    private static final FileServiceExt ATTACH_FILE_SERVICE = FileServiceExtFactory::resolve;

    private FileServiceExtFactory() {
    }

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACH_FILE_SERVICE;
    }

    private static String resolve(String path) {
        if (path == null || path.isBlank()) {
            return "";
        }
        Path file = Paths.get(System.getProperty("hlcm.fileservice.root",
                Paths.get(System.getProperty("java.io.tmpdir"), "hlcm-files").toString())).toAbsolutePath().resolve(path);
        return Files.isRegularFile(file) ? file.toString() : "";
    }
}
