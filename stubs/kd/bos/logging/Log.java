// Stand-in of the host framework (plain, in memory): a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(Throwable t);

    /** Logs the message with each "{}" replaced by the next argument. */
    default void info(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        info(sb.append(format.substring(from)).toString());
    }
}
