// Stand-in for the platform's logger interface (kd.bos.logging.Log); LogFactory hands it on to slf4j.
package kd.bos.logging;

public interface Log {

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
