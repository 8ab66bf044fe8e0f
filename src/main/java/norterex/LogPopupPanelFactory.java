package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the log window of a repository for a repository window's log actions: of the whole
 * repository, of one file in it, or of one branch.
 */
public interface LogPopupPanelFactory {

    /**
     * file, when given, is relative to the repository; branch, when given, is the ref to show.
     */
    void openLog(@NotNull Path repository, @Nullable RepoPath file, @Nullable String branch);
}
