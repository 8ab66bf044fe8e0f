package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The web page of a commit on the repository's hosting, if it has one.
 */
public interface CommitUrlProvider {
    @Nullable
    String getCommitUrl(@NotNull RepoRoot repo, @NotNull CommitId commitId);
}
