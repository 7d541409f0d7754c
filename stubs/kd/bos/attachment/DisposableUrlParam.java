// Stand-in for the platform's one-time attachment link parameter (kd.bos.attachment.DisposableUrlParam).
package kd.bos.attachment;

public class DisposableUrlParam {

    private final String url;
    private final String entityId;
    private final String permItem;

    public DisposableUrlParam(String url, String entityId, Long pkId, String permItem) {
        this.url = url;
        this.entityId = entityId;
        this.permItem = permItem;
    }

    public String getUrl() {
        return url;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getPermItem() {
        return permItem;
    }
}
