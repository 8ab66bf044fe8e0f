package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes further information of a commit into its details (e.g. its notes), and may handle the
 * links it wrote.
 */
public interface CommitExtraInfoProvider {

    void writeInfo(@NotNull RepoRoot repo, @NotNull CommitId commitId, @NotNull MessageSink out);

    /** True when the link was one of this provider's and was handled. */
    boolean handleLink(@NotNull RepoRoot repo, @NotNull String url);
}
