package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What to select once a repository is open in the log: a ref, a commit hash, or neither. A
 * commit hash takes precedence over the ref.
 */
public final class OpenParameters {
    @Nullable
    private final RefName refName;
    @Nullable
    private final CommitHash commitHash;

    public OpenParameters(@Nullable RefName refName, @Nullable CommitHash commitHash) {
        this.refName = refName;
        this.commitHash = commitHash;
    }

    @Nullable
    public RefName getRefName() {
        return refName;
    }

    @Nullable
    public CommitHash getCommitHash() {
        return commitHash;
    }
}
