package norterex;

import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;

/**
 * A connection log file that log records of the given level and above are written to.
 */
public final class LogPrintStream extends PrintStream {
    private final LogLevel level;

    public LogPrintStream(@NotNull PrintStream out, @NotNull LogLevel level) {
        super(out, true);
        this.level = level;
    }

    @NotNull
    public LogLevel getLevel() {
        return level;
    }
}
