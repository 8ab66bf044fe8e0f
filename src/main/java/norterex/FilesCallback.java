/*
 * Stores a commit's file list in the populator's model under the key the load was started for;
 * start and progress events are ignored.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class FilesCallback implements FilesListener
{
    final FilesPopulator populator;
    final CompareKey key;

    FilesCallback(FilesPopulator populator, CompareKey key)
    {
        this.populator = populator;
        this.key = key;
    }

    @Override
    public void onStart()
    {}

    @Override
    public void onProgress(final int work)
    {}

    @Override
    public void onFinished(@NotNull final List<CommitFile> commitFiles, @NotNull final List<CommitFile> parentCommitFiles)
    {
        final CommitPath cp = populator.model.getBlameLineState().getPath();
        // A missing blame path gives a null repo path.
        final RepoPath repoPath = cp != null ? cp.getRepoPath() : null;
        populator.model.setCommitFiles(key, repoPath, commitFiles);
    }
}
