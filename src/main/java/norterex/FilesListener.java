package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Told by a {@link FilesLoader} when it starts, how far it got, and the files it found: those the
 * commit changed against its parent, and those changed against its other parents.
 */
public interface FilesListener {
    void onStart();

    void onProgress(int work);

    void onFinished(@NotNull List<CommitFile> commitFiles, @NotNull List<CommitFile> parentCommitFiles);
}
