/* Stand-in for the host platform: the thread's read/write splitting context, one at a time. */
package kd.bos.db.splittingread;

public class RW {

    private final ThreadLocal<RWContext> current = new ThreadLocal<>();

    public boolean hasExist() {
        return current.get() != null;
    }

    public RWContext create(RWScenes scene, String formId) {
        RWContext context = new RWContext(() -> current.remove());
        current.set(context);
        return context;
    }
}
