package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pull request stored in the review database. Each of its entries (one per version) is anchored
 * at the source branch and the source commit of that version; the attributes name the target
 * branch and commit and the draft flag. Replies are entries anchored at the pull request's ID.
 */
public final class PullRequest {
    static final String TARGET = "target";
    static final String TARGET_COMMIT = "targetCommit";
    static final String DRAFT = "draft";

    private final @NotNull ReviewId id;
    private final @NotNull List<ReviewEntry> versions;
    private final @NotNull List<ReviewReply> replies;
    private final boolean mine;
    private final @Nullable CommitId sourceHead;

    /**
     * @param versions   the entries of the pull request, oldest first
     * @param sourceHead the current commit of the source branch, null if the branch is not there
     */
    PullRequest(@NotNull List<ReviewEntry> versions, @NotNull List<ReviewReply> replies, @Nullable Identity identity,
                @Nullable CommitId sourceHead) {
        this.versions = versions;
        this.id = versions.get(0).getId();
        this.replies = replies;
        this.sourceHead = sourceHead;
        final Identity author = ReviewComment.authorOf(versions.get(0));
        this.mine = identity != null && Objects.equals(author.getName(), identity.getName())
                && Objects.equals(author.getEmail(), identity.getEmail());
    }

    private @NotNull ReviewEntry latest() {
        return versions.get(versions.size() - 1);
    }

    public @NotNull ReviewId getId() {
        return id;
    }

    public @NotNull RefName getSourceBranch() {
        return (RefName) Assertions.notNull(latest().getAnchor().getRef());
    }

    public @NotNull RefName getTargetBranch() {
        return RefName.of(PathUtils.orEmpty(latest().getContent().getAttributes().get(TARGET)));
    }

    /** The source commits of all versions, oldest first. */
    public @NotNull List<CommitId> getSourceIds() {
        final List<CommitId> ids = new ArrayList<>();
        for (ReviewEntry entry : versions) {
            final CommitId commitId = entry.getAnchor().getCommitId();
            if (commitId != null && !ids.contains(commitId)) {
                ids.add(commitId);
            }
        }
        return ids;
    }

    /** The target commits of all versions, oldest first. */
    public @NotNull List<CommitId> getTargetIds() {
        final List<CommitId> ids = new ArrayList<>();
        for (ReviewEntry entry : versions) {
            final String target = entry.getContent().getAttributes().get(TARGET_COMMIT);
            if (target != null && CommitIdConverter.isCommitId(target)) {
                final CommitId commitId = CommitIdConverter.parse(target);
                if (!ids.contains(commitId)) {
                    ids.add(commitId);
                }
            }
        }
        return ids;
    }

    public @NotNull List<ReviewReply> getReplies() {
        return Collections.unmodifiableList(replies);
    }

    public boolean isDraft() {
        return Boolean.parseBoolean(latest().getContent().getAttributes().get(DRAFT));
    }

    /** The source branch still points at the latest version. */
    public boolean isActive() {
        return sourceHead != null && sourceHead.equals(latest().getAnchor().getCommitId());
    }

    /** The source branch has moved on past the latest version. */
    public boolean isStale() {
        return sourceHead != null && !isActive();
    }

    public boolean isReviewed() {
        return !replies.isEmpty();
    }

    public boolean isMine() {
        return mine;
    }

    public @NotNull Update getUpdate() {
        return new Update(latest());
    }

    public @NotNull String getStatus() {
        return isDraft() ? "draft" : isActive() ? "active" : isStale() ? "stale" : "closed";
    }

    @Override
    public String toString() {
        return id + " " + getSourceBranch() + " -> " + getTargetBranch();
    }

    /**
     * The latest version of a pull request: when and by whom it was written.
     */
    public static final class Update {
        private final @NotNull ReviewEntry entry;

        Update(@NotNull ReviewEntry entry) {
            this.entry = entry;
        }

        public @NotNull Update getTimestamp() {
            return this;
        }

        public long getMillis() {
            return entry.getContent().getTime();
        }

        /** The author, dated with the time of the version. */
        public @NotNull Identity getRef() {
            return ReviewComment.authorOf(entry);
        }

        @Override
        public String toString() {
            return getRef() + "@" + getMillis();
        }
    }

    static final Comparator<ReviewEntry> BY_TIME = Comparator.comparingLong(entry -> entry.getContent().getTime());

    static @Nullable CommitId headOf(@NotNull Map<RefName, CommitId> heads, @NotNull RefName branch) {
        return heads.get(branch);
    }
}
