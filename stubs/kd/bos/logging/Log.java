// Stand-in for the Kingdee Cosmic interface kd.bos.logging.Log: logger used by the project code.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void warn(String message);

    void error(String message);

    void error(Throwable t);

    void error(String message, Throwable t);
}
