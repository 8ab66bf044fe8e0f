package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository of the repository list (Git or Mercurial), as {@link RepoLister} keeps it.
 */
public interface Repository2 extends RepositoryItem {

    /** The working tree directory as it was added. */
    @NotNull
    Path getPath();

    /** The absolute, normalized working tree directory; the key of the repository's state. */
    @NotNull
    Path getLocation();

    /** Whether the entry is a Git repository (otherwise Mercurial). */
    boolean isGit();

    /** Whether the entry is shown in Git windows. */
    boolean isGitRepository();

    /** Whether the directory is gone or no longer holds the repository's admin directory. */
    boolean isBroken();

    /** Whether the repository has been opened once, so its state was loaded. */
    boolean isInitialized();

    /** Whether the repository is open in a window. */
    boolean isOpened();
}
