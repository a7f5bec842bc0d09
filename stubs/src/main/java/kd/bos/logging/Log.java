/* Stand-in for the host platform: a logger that writes to stderr. */
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", format(message, args), null);
    }

    public void warn(String message, Throwable t) {
        write("WARN", message, t);
    }

    public void error(String message, Throwable t) {
        write("ERROR", message, t);
    }

    public void error(Throwable t) {
        write("ERROR", String.valueOf(t), t);
    }

    public void error(String message) {
        write("ERROR", message, null);
    }

    public void error(String message, Object... args) {
        write("ERROR", format(message, args), null);
    }

    private static String format(String message, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(message, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }

    private void write(String level, String message, Throwable t) {
        if (Boolean.getBoolean("host.log.quiet") && !"ERROR".equals(level)) {
            return;
        }
        System.err.println("[" + level + "] " + name + " - " + message + (t != null ? " : " + t : ""));
    }
}
