package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file or directory of a repository that a files view can focus.
 */
public interface FocusFile
{
    @NotNull
    RepoPath getPath();

    @Nullable
    GitEnvironment getRepository();
}
