package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of the review database: its author/review ID, anchor, optional file path and content.
 * When read together with remote database heads, it also tells which heads lack it
 * (missingInHead: remote heads without it; missingInRemote: remote heads that have it while the
 * local head does not).
 */
public final class ReviewEntry {
    private final @NotNull ReviewId id;
    private final @NotNull ReviewAnchor anchor;
    private final @Nullable RepoPath path;
    private final @NotNull ReviewContent content;
    private final @NotNull Set<ReviewDatabase.CommitRef> missingInHead;
    private final @NotNull Set<ReviewDatabase.CommitRef> missingInRemote;

    public ReviewEntry(@NotNull ReviewId id, @NotNull ReviewAnchor anchor, @Nullable RepoPath path,
                       @NotNull ReviewContent content, @Nullable Set<ReviewDatabase.CommitRef> missingInHead,
                       @Nullable Set<ReviewDatabase.CommitRef> missingInRemote) {
        this.id = id;
        this.anchor = anchor;
        this.path = path;
        this.content = content;
        this.missingInHead = missingInHead != null ? missingInHead : Collections.emptySet();
        this.missingInRemote = missingInRemote != null ? missingInRemote : Collections.emptySet();
    }

    public @NotNull ReviewId getId() {
        return id;
    }

    public @NotNull ReviewAnchor getAnchor() {
        return anchor;
    }

    public @Nullable RepoPath getPath() {
        return path;
    }

    /** What the entry is anchored at besides a global ID: its commit, ref and review, where set. */
    public @NotNull Set<Object> getReferences() {
        final Set<Object> references = new java.util.HashSet<>();
        for (Object reference : new Object[]{anchor.getCommitId(), anchor.getRef(), anchor.getReviewId()}) {
            if (reference != null) {
                references.add(reference);
            }
        }
        return references;
    }

    public @NotNull ReviewContent getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ReviewEntry other && id.equals(other.id) && anchor.equals(other.anchor)
                && Objects.equals(path, other.path) && content.equals(other.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, anchor, path, content);
    }

    @Override
    public String toString() {
        return "ReviewEntry[" + id + ", " + anchor + ", " + path + "]";
    }
}
