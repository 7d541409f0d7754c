// Stand-in for the platform's multi-language enum text (kd.bos.dataentity.entity.MultiLangEnumBridge).
package kd.bos.dataentity.entity;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {

    private final String text;
    private final String resId;
    private final String module;

    public MultiLangEnumBridge(String text, String resId, String module) {
        this.text = text;
        this.resId = resId;
        this.module = module;
    }

    /**
     * Returns text as given; the platform localizes it by resId.
     */
    public String loadKDString() {
        return ResManager.loadKDString(text, resId, module);
    }
}
