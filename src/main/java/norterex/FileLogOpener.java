package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the history of a file, reusing an open history view of the same file and ref.
 */
public interface FileLogOpener {
    void openFileHistory(@NotNull Labelled file, @NotNull FileLogMode mode, @NotNull ViewLauncher launcher, @NotNull LaunchOptions options);
}
