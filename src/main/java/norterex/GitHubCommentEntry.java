package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub comment on a commit. A located comment knows its line in the commit's file; an
 * unlocated one (outdated, or given only by its place in the diff) carries the old-side line, to
 * be placed by parsing the commit's diff.
 */
class GitHubCommentEntry {
    private final @NotNull Object repoRef;
    private final @NotNull CommitId commitId;
    private final @NotNull CommentLocation location;
    private final boolean located;

    GitHubCommentEntry(@NotNull Object repoRef, @NotNull CommitId commitId, @NotNull CommentLocation location,
                       boolean located) {
        this.repoRef = repoRef;
        this.commitId = commitId;
        this.location = location;
        this.located = located;
    }

    /** The GitHub repository the comment was read from. */
    public @NotNull Object getRepoRef() {
        return repoRef;
    }

    public @NotNull CommitId getCommitId() {
        return commitId;
    }

    public @NotNull CommentLocation getLocation() {
        return location;
    }

    public boolean isLocated() {
        return located;
    }
}
