// Stand-in for the platform's transaction handle: holds a snapshot of the in-memory store and puts it
// back at close() when rollback was marked.
package kd.bos.db.tx;

import kd.bos.orm.InMemoryStore;

public class TXHandle implements AutoCloseable {

    private final Object snapshot;
    private boolean rollback;
    private boolean closed;

    TXHandle() {
        this.snapshot = InMemoryStore.snapshot();
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (rollback) {
            InMemoryStore.restore(snapshot);
        }
    }
}
