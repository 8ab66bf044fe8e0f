package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a blame of a file, or focuses one already open.
 */
public interface FileBlameOpener {
    void openBlame(@NotNull Labelled file, @NotNull LogRevisionSpec revision, @NotNull ViewLauncher launcher, @NotNull LaunchOptions options);

    void openFile(@NotNull Labelled file, @Nullable CommitId commitId, @NotNull ViewLauncher launcher, @NotNull LaunchOptions options);
}
