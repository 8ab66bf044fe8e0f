package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What is known of a repository between scans: ahead/behind of its branch, local changes,
 * incoming commits, branch, bare flag, the times of the last scans and whether it is being
 * cloned.
 */
public interface RepositoryDetails {
    int getAhead();

    int getBehind();

    boolean isLocalModifications();

    boolean isIncomingRemoteCommits();

    @Nullable
    String getBranch();

    boolean isBare();

    long getLocalRefreshedTime();

    long getRemotePolledTime();

    long getRemoteFetchedTime();

    boolean isCloning();
}
