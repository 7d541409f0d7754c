// Stand-in for the platform's ORM entry point: only the id generator, backed by the in-memory store.
package kd.bos.orm;

import kd.bos.dataentity.entity.DataEntityType;

public final class ORM {

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(DataEntityType dataEntityType) {
        return InMemoryStore.nextId();
    }
}
