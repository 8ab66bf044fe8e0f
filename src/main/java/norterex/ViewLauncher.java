package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the job that opens a view (locating the file, reading its history or blame) in the
 * background of the window that asked for it, where it can be cancelled.
 */
public interface ViewLauncher {
    void launch(@NotNull Task openJob);
}
