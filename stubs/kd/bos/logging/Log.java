// Stand-in of the host framework (plain, in memory): a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable t);

    void error(Throwable t);
}
