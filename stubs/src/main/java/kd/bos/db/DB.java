/* Stand-in for the host platform: unique increasing ids and the read/write splitting switch. */
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.splittingread.RW;

public class DB {

    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000L);
    private static final RW RW = new RW();

    public static long genLongId(String name) {
        return NEXT_ID.incrementAndGet();
    }

    public static RW rw() {
        return RW;
    }
}
