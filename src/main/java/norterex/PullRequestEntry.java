package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pull request as a hosting configuration keeps it, by the commit of its head: what the server
 * answered for it.
 */
public final class PullRequestEntry implements PullRequestInfo {
    private static final String REF_PREFIX = "refs/pulls/";

    private final long number;
    private final String title;
    private final CommitId commitId;
    private final String branchName;
    private final boolean closed;
    private final String url;

    public PullRequestEntry(long number, @NotNull String title, @NotNull CommitId commitId, @NotNull String branchName,
                            boolean closed, @NotNull String url) {
        this.number = number;
        this.title = title;
        this.commitId = commitId;
        this.branchName = branchName;
        this.closed = closed;
        this.url = url;
    }

    /** The number of the pull request shown under the ref, null when the ref is no pull request's. */
    @Nullable
    public static Long parseNumber(@NotNull RefName ref) {
        final String name = ref.getName();
        if (!name.startsWith(REF_PREFIX)) {
            return null;
        }
        final int end = name.indexOf('/', REF_PREFIX.length());
        try {
            return Long.valueOf(name.substring(REF_PREFIX.length(), end < 0 ? name.length() : end));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public long getNumber() {
        return number;
    }

    @NotNull
    @Override
    public String getTitle() {
        return title;
    }

    @NotNull
    @Override
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    @Override
    public RefName getRef() {
        return RefName.of(REF_PREFIX + number + "/head");
    }

    @NotNull
    @Override
    public String getBranchName() {
        return branchName;
    }

    /** What the branch tree's entry of the pull request is shown with: its source branch. */
    @NotNull
    public String getMetadata() {
        return branchName;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @NotNull
    @Override
    public String getReference() {
        return url;
    }

    @Override
    public String toString() {
        return "#" + number + " " + title;
    }
}
