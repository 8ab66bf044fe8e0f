package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows what a background log refresh is doing in the log window's status bar.
 */
final class RefreshProgressListener implements ProgressReporter {
    private final LogView view;

    RefreshProgressListener(@NotNull LogView view) {
        this.view = view;
    }

    @Override
    public void setText(@NotNull Object source, @NotNull String text) {
        view.sessionState.getOutputSink().accept(text);
    }
}
