package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives one step of a multi-step operation its own feedback sink: messages are passed on to the
 * parent, while warnings the user must see are passed on as plain warnings, so that one failing
 * step does not open a dialog before the whole operation has decided how to report it.
 */
public final class ProgressSplitter {
    private ProgressSplitter() {
    }

    public static @NotNull ProgressMonitor2 split(@NotNull ProgressMonitor2 parent) {
        return new ProgressMonitor2() {
            @Override
            public void info(@NotNull String message) {
                parent.info(message);
            }

            @Override
            public void log(@NotNull String message) {
                parent.log(message);
            }

            @Override
            public void warning(@NotNull String message) {
                parent.warning(message);
            }

            @Override
            public void showWarning(@NotNull String message) {
                parent.warning(message);
            }

            @Override
            public void onConflict() {
                parent.onConflict();
            }
        };
    }
}
