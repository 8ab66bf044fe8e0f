package norterex;

/**
 * A log the program hands to libraries (SVNKit) that log through their own interface.
 */
public interface ExternalLogger {
  void debug(String text);

  void info(String text);

  void error(String text);

  void error(String text, Throwable e);

  void trace(String text);
}
