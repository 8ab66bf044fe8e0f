package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Loads the diff a preview shows for one file; made by the panel for each selection.
 */
public interface DiffLoader {

    RepoPath getPath();

    /**
     * Null when there is nothing to compare.
     *
     * @param lightweight a quick load: no diff blocks, no settings
     * @throws UpdateException when cancelToken reports the load cancelled
     */
    @Nullable
    DiffResult createLines(boolean lightweight, CommitFilter cancelToken) throws IOException, UpdateException;
}
