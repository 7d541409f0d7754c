// Stand-in for the platform's attachment helper: builds a one-time link on this machine,
// <hlcm.attachment.base>/attachment/download.do?path=..&entity=..&permItem=..&token=<fresh UUID>.
package kd.bos.servicehelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kd.bos.attachment.DisposableUrlParam;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    public static String genCustomAttachUrl(DisposableUrlParam param) {
        String base = System.getProperty("hlcm.attachment.base", "http://localhost:8080");
        return base + "/attachment/download.do?path=" + encode(decodePath(param.getUrl()))
                + "&entity=" + encode(param.getEntityId())
                + "&permItem=" + encode(param.getPermItem())
                + "&token=" + UUID.randomUUID();
    }

    private static String decodePath(String path) {
        return path != null && path.contains("%") ? URLDecoder.decode(path, StandardCharsets.UTF_8) : path;
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
