/*
 * Forwards each level to a wrapped slf4j Logger, turning the message into text with
 * String.valueOf. The one-argument forms check the level first and, when the message is itself a
 * Throwable, pass it as the cause so its stack trace is logged. The two-argument forms call slf4j
 * directly and leave the level check to it. Supplier forms build the message only when the level
 * is on; fatal maps to error, and d, e and debugLazy are aliases.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * A named logger on top of slf4j. A message is any object; a {@link Throwable} given as the
 * message is logged with its stack trace. Fatal messages go to the error level.
 */
public final class Logger2 {
    @NotNull
    private final Logger target;

    Logger2(@NotNull Logger target) {
        this.target = target;
    }

    public boolean isTraceEnabled() {
        return target.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return target.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return target.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return target.isWarnEnabled();
    }

    public boolean isErrorEnabled() {
        return target.isErrorEnabled();
    }

    public boolean isFatalEnabled() {
        // slf4j has no fatal level, so fatal output follows the error level.
        return target.isErrorEnabled();
    }

    public void trace(@Nullable Object message) {
        if (target.isTraceEnabled()) {
            // For a Throwable message the text is its toString and the same object is passed as
            // the cause; for any other message the cause is null, so only the text is logged.
            target.trace(text(message), cause(message));
        }
    }

    public void trace(@Nullable Object message, @Nullable Throwable t) {
        target.trace(text(message), t);
    }

    /**
     * Builds the message only if trace output is enabled.
     */
    public void trace(@NotNull Supplier<?> message) {
        if (target.isTraceEnabled()) {
            // The built message goes through trace(Object), so a Throwable returned by the
            // supplier still gets its stack trace.
            trace(message.get());
        }
    }

    public void debug(@Nullable Object message) {
        if (target.isDebugEnabled()) {
            target.debug(text(message), cause(message));
        }
    }

    public void debug(@Nullable Object message, @Nullable Throwable t) {
        target.debug(text(message), t);
    }

    /**
     * Builds the message only if debug output is enabled.
     */
    public void debug(@NotNull Supplier<?> message) {
        if (target.isDebugEnabled()) {
            debug(message.get());
        }
    }

    public void debugLazy(@NotNull Supplier<?> message) {
        debug(message);
    }

    public void d(@Nullable Object message) {
        debug(message);
    }

    public void info(@Nullable Object message) {
        if (target.isInfoEnabled()) {
            target.info(text(message), cause(message));
        }
    }

    public void info(@Nullable Object message, @Nullable Throwable t) {
        target.info(text(message), t);
    }

    public void warn(@Nullable Object message) {
        if (target.isWarnEnabled()) {
            target.warn(text(message), cause(message));
        }
    }

    public void warn(@Nullable Object message, @Nullable Throwable t) {
        target.warn(text(message), t);
    }

    public void error(@Nullable Object message) {
        // No level check here; slf4j's error call checks the level itself.
        target.error(text(message), cause(message));
    }

    public void error(@Nullable Object message, @Nullable Throwable t) {
        target.error(text(message), t);
    }

    public void e(@Nullable Object message) {
        error(message);
    }

    public void fatal(@Nullable Object message) {
        error(message);
    }

    public void fatal(@Nullable Object message, @Nullable Throwable t) {
        error(message, t);
    }

    private static String text(@Nullable Object message) {
        // A null message is logged as the text "null".
        return String.valueOf(message);
    }

    @Nullable
    private static Throwable cause(@Nullable Object message) {
        return message instanceof Throwable ? (Throwable) message : null;
    }
}
