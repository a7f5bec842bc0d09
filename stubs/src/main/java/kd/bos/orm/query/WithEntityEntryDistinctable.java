/* Stand-in for the host platform: counts distinct main rows whatever entry rows match. */
package kd.bos.orm.query;

public class WithEntityEntryDistinctable {

    private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

    public static WithEntityEntryDistinctable get() {
        return INSTANCE;
    }
}
