package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file row of the diff preview: repository, file and the commit shown, if any.
 */
public interface RowRef {
    @NotNull
    GitEnvironment getRepository();

    @NotNull
    RepoPath getPath();

    @Nullable
    RowRevision getRevision();
}
