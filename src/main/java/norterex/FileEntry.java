package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of a file table: a file (or directory) of a repository, with the focus file it stands for.
 */
public interface FileEntry
{
    /**
     * The file's path inside its repository.
     */
    @NotNull
    RepoPath getPath();

    /**
     * The same path as {@link #getPath()}.
     */
    @NotNull
    default RepoPath getRepoPath()
    {
        return getPath();
    }

    /**
     * The repository the entry belongs to.
     */
    @Nullable
    GitEnvironment getEnvironment();

    /**
     * The same repository as {@link #getEnvironment()}.
     */
    @Nullable
    default GitEnvironment getRepository()
    {
        return getEnvironment();
    }

    /**
     * The file the entry focuses: its repository and path.
     */
    @NotNull
    default FocusFile getFocus()
    {
        return new FocusFileImpl(getEnvironment(), getPath());
    }
}
