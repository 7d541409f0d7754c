// Stand-in for the platform's transaction entry point (kd.bos.db.tx.TX) over the in-memory store.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }
}
