package norterex;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.jetbrains.annotations.NotNull;

/**
 * Packs the loose refs of a repository into its packed-refs file, which makes reading many refs
 * fast again.
 */
public final class RefPacker {
    @NotNull
    private final RepoConfig repository;

    public RefPacker(@NotNull RepoConfig repository) {
        this.repository = repository;
    }

    /**
     * With all set, every ref is packed (like "git pack-refs --all"); otherwise only tags and refs
     * already packed.
     */
    public void run(boolean all, @NotNull ProgressMonitor2 monitor) throws GitException {
        try {
            String result = Git.wrap(repository.getRepository()).packRefs().setAll(all).setProgressMonitor(NullProgressMonitor.INSTANCE).call();
            monitor.log("Packed refs: " + result);
        } catch (GitAPIException e) {
            throw new GitException(e);
        }
    }
}
