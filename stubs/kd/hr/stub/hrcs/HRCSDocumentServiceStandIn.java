// Stand-in for the hrcs application's document service: fills keywords into a template file of the stand-in
// file service by plain text replacement (UTF-8; no Word rendering) and writes the result as a new file beside it.
package kd.hr.stub.hrcs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.orm.InMemoryStore;

public class HRCSDocumentServiceStandIn {

    // Returns the new file's path, relative as templatePath is; null when the template file is missing.
    public String replaceKeywords(String templatePath, Map<String, String> values) {
        String realPath = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(templatePath);
        if (realPath.isEmpty()) {
            return null;
        }
        Path template = Paths.get(realPath);
        try {
            String text = Files.readString(template, StandardCharsets.UTF_8);
            for (Map.Entry<String, String> entry : values.entrySet()) {
                text = text.replace(entry.getKey(), entry.getValue());
            }
            String name = template.getFileName().toString();
            int dot = name.lastIndexOf('.');
            String newName = (dot > 0 ? name.substring(0, dot) : name) + "_" + InMemoryStore.nextId()
                    + (dot > 0 ? name.substring(dot) : "");
            Files.writeString(template.resolveSibling(newName), text, StandardCharsets.UTF_8);
            int slash = Math.max(templatePath.lastIndexOf('/'), templatePath.lastIndexOf('\\'));
            return templatePath.substring(0, slash + 1) + newName;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
