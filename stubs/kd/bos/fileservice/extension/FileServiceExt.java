// Stand-in for the platform's file service extension (kd.bos.fileservice.extension.FileServiceExt).
package kd.bos.fileservice.extension;

public interface FileServiceExt {

    String getRealPath(String path);
}
