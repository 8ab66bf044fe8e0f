/*
 * An immutable value naming what a review entry hangs on, built only through the four factories,
 * each setting its own fields and leaving the rest null. A ref anchor sets both commit and ref, so
 * getCommitId is non-null for commit and ref anchors alike, and the kind shows in which fields are
 * set. Equality and hashing compare all four fields, so a commit anchor and a ref anchor on the
 * same commit differ.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a review entry is attached to: a commit, a commit on a ref, another entry (a note on a
 * review), or a global legacy ID.
 */
public final class ReviewAnchor {
    private final @Nullable CommitId commitId;
    private final @Nullable RefName ref;
    private final @Nullable ReviewId reviewId;
    private final @Nullable String legacyId;

    /**
     * Being private, the constructor limits anchors to the four null patterns the factories
     * produce.
     */
    private ReviewAnchor(@Nullable CommitId commitId, @Nullable RefName ref, @Nullable ReviewId reviewId,
                         @Nullable String legacyId) {
        this.commitId = commitId;
        this.ref = ref;
        this.reviewId = reviewId;
        this.legacyId = legacyId;
    }

    public static @NotNull ReviewAnchor ofCommit(@NotNull CommitId commitId) {
        return new ReviewAnchor(commitId, null, null, null);
    }

    /** A ref anchor also carries the commit the ref pointed at. */
    public static @NotNull ReviewAnchor ofRef(@NotNull RefName ref, @NotNull CommitId commitId) {
        return new ReviewAnchor(commitId, ref, null, null);
    }

    public static @NotNull ReviewAnchor ofReview(@NotNull ReviewId reviewId) {
        return new ReviewAnchor(null, null, reviewId, null);
    }

    public static @NotNull ReviewAnchor ofLegacy(@NotNull String legacyId) {
        return new ReviewAnchor(null, null, null, legacyId);
    }

    public @Nullable CommitId getCommitId() {
        return commitId;
    }

    public @Nullable RefName getRef() {
        return ref;
    }

    public @Nullable ReviewId getReviewId() {
        return reviewId;
    }

    public @Nullable String getLegacyId() {
        return legacyId;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals treats two nulls as equal, so two review anchors with the same ReviewId
        // match although their other three fields are null.
        return this == o || o instanceof ReviewAnchor other && Objects.equals(commitId, other.commitId)
                && Objects.equals(ref, other.ref) && Objects.equals(reviewId, other.reviewId)
                && Objects.equals(legacyId, other.legacyId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commitId, ref, reviewId, legacyId);
    }

    @Override
    public String toString() {
        // Each unset field prints as null, e.g. "ReviewAnchor[null, null, <review id>, null]" for
        // a review anchor.
        return "ReviewAnchor[" + commitId + ", " + ref + ", " + reviewId + ", " + legacyId + "]";
    }
}
