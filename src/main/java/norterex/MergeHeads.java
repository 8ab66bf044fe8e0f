package norterex;

import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A bisect in progress in a repository: git has written {@code BISECT_START} and marked a bad
 * commit ({@code refs/bisect/bad}), which is the revision the log has to show.
 */
final class MergeHeads {

    static final RefName BISECT_BAD = RefName.of("refs/bisect/bad");

    @NotNull
    private final RefName revision;

    private MergeHeads(@NotNull RefName revision) {
        this.revision = revision;
    }

    /**
     * Null when no bisect is in progress or no bad commit is marked yet.
     */
    @Nullable
    static MergeHeads of(@NotNull RepoConfig repoConfig) {
        if (!Files.isRegularFile(repoConfig.getGitDir().resolve("BISECT_START"))) {
            return null;
        }
        if (repoConfig.resolveRevision(BISECT_BAD) == null) {
            return null;
        }
        return new MergeHeads(BISECT_BAD);
    }

    @NotNull
    RefName getRevision() {
        return revision;
    }
}
