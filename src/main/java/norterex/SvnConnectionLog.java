/*
 * Installs an SVNKit debug log that maps SVNKit's java.util.logging levels onto an ExternalLogger
 * and can echo each message to a stream. It also holds the bridge's shared logger and a check for
 * a closed repository.
 */
package norterex;

import java.io.PrintStream;
import java.util.logging.Level;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.util.SVNDebugLogAdapter;
import org.tmatesoft.svn.util.SVNDebugLog;
import org.tmatesoft.svn.util.SVNLogType;

/**
 * Logging of the git-svn bridge. {@link #init} routes SVNKit's log to the program's log and, when
 * given, copies it to the connection log stream.
 */
public final class SvnConnectionLog {
  private static final Logger2 LOG = LogFactory.getLogger("norterex.svn");

  private SvnConnectionLog() {
  }

  public static void init(@NotNull ExternalLogger logger, @Nullable PrintStream stream) {
    // setDefaultLog replaces SVNKit's default log, so a later init call supersedes this adapter.
    SVNDebugLog.setDefaultLog(new SVNDebugLogAdapter() {
      @Override
      public void log(SVNLogType logType, Throwable th, Level logLevel) {
        // A throwable first goes through the message path, so it reaches the stream and the level
        // mapping. SEVERE ones are logged again with their stack trace.
        log(logType, String.valueOf(th), logLevel);
        if (logLevel.intValue() >= Level.SEVERE.intValue()) {
          logger.error(th.getMessage(), th);
        }
      }

      @Override
      public void log(SVNLogType logType, String message, Level logLevel) {
        // Levels map by threshold: SEVERE goes to error, WARNING and INFO go to info, CONFIG and
        // FINE go to debug, and FINER and FINEST go to trace.
        if (logLevel.intValue() >= Level.SEVERE.intValue()) {
          logger.error(message);
        }
        else if (logLevel.intValue() >= Level.INFO.intValue()) {
          logger.info(message);
        }
        else if (logLevel.intValue() >= Level.FINE.intValue()) {
          logger.debug(message);
        }
        else {
          logger.trace(message);
        }
        if (stream != null) {
          stream.println(message);
        }
      }

      @Override
      public void log(SVNLogType logType, String message, byte[] data) {
        // The data is decoded as UTF-8 and appended to the message at FINEST, which goes to trace.
        log(logType, message + new String(data, java.nio.charset.StandardCharsets.UTF_8), Level.FINEST);
      }
    });
  }

  @NotNull
  public static Logger2 getLogger() {
    return LOG;
  }

  /** @throws IllegalStateException when the repository has been closed (is null) */
  public static void ensureOpen(@Nullable Repository repository) {
    if (repository == null) {
      throw new IllegalStateException("The git-svn repository is closed");
    }
  }
}
