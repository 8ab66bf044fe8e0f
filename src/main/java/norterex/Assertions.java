package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Internal consistency checks. A failed check throws {@link ConsistencyException}; the value
 * checks return their argument so they can wrap an expression.
 */
public final class Assertions {
    private static final Logger2 LOG = LogFactory.getLogger("core.assertions");

    private Assertions() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new ConsistencyException("Assertion failed");
        }
    }

    public static void check(boolean condition, @Nullable String message) {
        if (!condition) {
            throw new ConsistencyException(message);
        }
    }

    /**
     * Checks that the value is not null and returns it.
     */
    @NotNull
    public static <T> T check(@Nullable T value) {
        return notNull(value);
    }

    public static void assertTrue(boolean condition) {
        check(condition);
    }

    public static void isTrue(boolean condition) {
        check(condition);
    }

    public static void isTrue(boolean condition, @Nullable String message) {
        check(condition, message);
    }

    public static void checkWithMessage(boolean condition, @Nullable String message) {
        check(condition, message);
    }

    /**
     * A failed soft assertion is only logged, with the stack trace, and the caller goes on.
     */
    public static void softAssert(boolean condition, @Nullable String message) {
        if (!condition) {
            LOG.warn("Soft assertion failed: " + message, new ConsistencyException(message));
        }
    }

    @NotNull
    public static <T> T notNull(@Nullable T value) {
        if (value == null) {
            throw new ConsistencyException("Unexpected null value");
        }
        return value;
    }

    @NotNull
    public static <T> T assertNotNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    public static <T> T requireNonNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    public static <T> T nonNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    public static <T> T checkNotNull(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    public static <T> T requireValue(@Nullable T value) {
        return notNull(value);
    }

    @NotNull
    public static <T> T assertStrict(@Nullable T value) {
        return notNull(value);
    }

    /**
     * Reports an unexpected throwable to the error log.
     */
    public static void report(@NotNull Throwable throwable) {
        LOG.error("Unexpected error: " + throwable, throwable);
    }
}
