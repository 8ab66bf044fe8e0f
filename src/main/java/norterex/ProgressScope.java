package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The progress shown while a piece of work runs, for example a refresh of the log graph: its
 * text can change while it runs, and closing it ends the display.
 */
public final class ProgressScope implements AutoCloseable {
    @NotNull
    private final Consumer<String> display;
    @NotNull
    private final Runnable onClose;

    /**
     * @param display shows each new text
     * @param onClose ends the display
     */
    public ProgressScope(@NotNull Consumer<String> display, @NotNull Runnable onClose) {
        this.display = display;
        this.onClose = onClose;
    }

    public void setText(@NotNull String text) {
        display.accept(text);
    }

    @Override
    public void close() {
        onClose.run();
    }
}
