package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where the files of a file list come from: the commit they belong to.
 */
interface FilesSource {

    /** Null while no commit is shown. */
    @Nullable
    Commit getCommit();
}
