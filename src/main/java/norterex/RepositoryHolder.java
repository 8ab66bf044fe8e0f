package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository root found inside a scanned repository: it knows the repository that scanned it
 * and maps its own paths into that repository's paths.
 */
public interface RepositoryHolder {

    /** Maps a path of this root to the path in the scanning repository. */
    @NotNull
    RepoPath combineRanges(@NotNull RepoPath localPath);

    /** The scanning repository, or null once it is gone. */
    @Nullable
    RepositoryBase getScanningRepository();
}
