/*
 * Helpers that seed and read rows in the in-memory store for the tests. Each test calls reset in
 * setUp, which empties the store and starts a request context whose trace id differs on every
 * call, so nothing cached per trace carries over between tests. save and all go through
 * HRBaseServiceHelper, the same helper the code under test reads with. withServices swaps the
 * thread's context class loader only for the length of one body.
 */
package kd.hr.hlcm;

import java.net.URL;
import java.net.URLClassLoader;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.function.Executable;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Seeds rows in the in-memory store for tests. */
public final class TestRows {

    private TestRows() {
    }

    public static void reset() {
        InMemoryStore.clear();
        // User 7 and a nanoTime-based trace id; IHSPMFileFileServiceImplTest relies on a new trace
        // to stop seeing cached card fields.
        RequestContext.set(7L, "trace-" + System.nanoTime());
    }

    public static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = new DynamicObject(entity);
        // keyValues alternates key and value; an odd count fails with
        // ArrayIndexOutOfBoundsException on the last key, and a key that is not a String fails the
        // cast.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    public static DynamicObject save(String entity, Object... keyValues) {
        return new HRBaseServiceHelper(entity).saveOne(row(entity, keyValues));
    }

    public static DynamicObject[] all(String entity) {
        return new HRBaseServiceHelper(entity).query(null, null, "id");
    }

    /** Runs body with the service registrations of the test resource folder dir/ loaded. */
    public static void withServices(String dir, Executable body) throws Throwable {
        Thread t = Thread.currentThread();
        ClassLoader old = t.getContextClassLoader();
        // The folder's loader has the old loader as parent, so registrations already visible stay
        // visible; the finally block restores the old loader even when body throws.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{TestRows.class.getResource("/" + dir + "/")}, old)) {
            t.setContextClassLoader(loader);
            body.execute();
        } finally {
            t.setContextClassLoader(old);
        }
    }

    /**
     * Midnight of today plus the offset in the system zone, so repeated calls with the same offset
     * give equal dates and tests can compare them with assertEquals.
     */
    public static Date day(int offsetFromToday) {
        return Date.from(LocalDate.now().plusDays(offsetFromToday).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
