package norterex;

import java.util.UUID;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ID of a review author or note: 40 hex characters like a commit ID, so note anchors can be
 * stored as two path segments the same way commit anchors are.
 */
public final class ReviewId {
    private final @NotNull String value;

    private ReviewId(@NotNull String value) {
        this.value = value;
    }

    /** A new ID: the SHA-1 of a random UUID. */
    public static @NotNull ReviewId generate() {
        final byte[] seed = UUID.randomUUID().toString().getBytes();
        return new ReviewId(ObjectId.fromRaw(Constants.newMessageDigest().digest(seed)).getName());
    }

    /** Null when the text is not 40 hex characters. */
    public static @Nullable ReviewId parse(@Nullable String text) {
        if (!CommitIdConverter.isCommitId(text)) {
            return null;
        }
        return new ReviewId(text.toLowerCase());
    }

    public static @NotNull ReviewId fromCommit(@NotNull CommitId commitId) {
        return new ReviewId(commitId.getHex());
    }

    public @NotNull String getValue() {
        return value;
    }

    /** The first 8 characters, for display. */
    public @NotNull String getDisplayName() {
        return value.substring(0, 8);
    }

    /** Reviews stored in git have no web page, so there is no URL. */
    public @Nullable String getUrl() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ReviewId other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
