/* Stand-in for the host platform: an open read/write splitting context, ended by close. */
package kd.bos.db.splittingread;

public class RWContext implements AutoCloseable {

    private final Runnable onClose;

    RWContext(Runnable onClose) {
        this.onClose = onClose;
    }

    @Override
    public void close() {
        onClose.run();
    }
}
