// Stand-in for the platform's entity state: tells whether a DynamicObject was changed since it was loaded.
package kd.bos.dataentity.entity;

public class DataEntityState {

    private final boolean dirty;

    DataEntityState(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean getDataEntityDirty() {
        return dirty;
    }
}
