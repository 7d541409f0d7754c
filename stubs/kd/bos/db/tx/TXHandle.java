// Stand-in for the platform's transaction handle: holds a snapshot of the in-memory store and puts it
// back at close() when rollback was marked.
package kd.bos.db.tx;

import kd.bos.orm.InMemoryStore;

public class TXHandle {

    private final Object snapshot;
    private boolean rollback;

    TXHandle() {
        this.snapshot = InMemoryStore.snapshot();
    }

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        if (rollback) {
            InMemoryStore.restore(snapshot);
        }
    }
}
