package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Rules about commits that views share.
 */
public final class CommitUtils {
    private CommitUtils() {
    }

    /** Whether someone else (by name or mail) committed than authored the commit. */
    public static boolean hasDifferentCommitter(@NotNull Commit commit) {
        return !Objects.equals(commit.getAuthorName(), commit.getCommitterName())
                || !Objects.equals(commit.getAuthorEmail(), commit.getCommitterEmail());
    }
}
