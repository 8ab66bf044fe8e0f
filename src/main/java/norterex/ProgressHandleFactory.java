package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Makes the progress handles of view models; a standalone view gets one without a UI context.
 */
public final class ProgressHandleFactory {
    private ProgressHandleFactory() {
    }

    public static ProgressHandle create(@Nullable UiContext context) {
        return new UiProgressHandle(context);
    }

    private static final class UiProgressHandle implements ProgressHandle {
        private final UiContext context;

        UiProgressHandle(@Nullable UiContext context) {
            this.context = context;
        }
    }
}
