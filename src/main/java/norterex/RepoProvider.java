package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the review database needs of a repository: the local repository and transport of its
 * refs to and from a remote.
 */
public interface RepoProvider {
    @NotNull RepoConfig getLocalRepo();

    /**
     * Pushes the ref specs to the remote. Returns true when some ref update was rejected; a
     * transport failure is a GitException.
     */
    boolean push(@NotNull RemoteName remote, @NotNull List<RefSpecPair> refSpecs, boolean force,
                 @NotNull ProgressMonitor2 monitor, @NotNull ProgressDialog progress) throws GitException;

    /**
     * Fetches the ref specs from the remote. With removeDeletedRefs, local refs matching a
     * wildcard spec that the remote no longer has are deleted. With failOnMissing, a source ref
     * missing on the remote is a GitException.
     */
    void fetch(@NotNull RemoteName remote, @NotNull List<RefSpecPair> refSpecs, boolean removeDeletedRefs,
               boolean failOnMissing, @NotNull ProgressMonitor2 monitor, @NotNull ProgressDialog progress)
            throws GitException;
}
