package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One line appended to a branch's log file (git-svn's unhandled.log).
 */
public final class LogMessage {
  private final String text;

  public LogMessage(@NotNull String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }
}
