/*
 * Converts between CommitId and JGit's ObjectId, and parses hex text into CommitIds. Every extra
 * name here, such as fromObjectId, parseCommitId, toRevisionId, isCommitId and convert, only
 * delegates to one of the core conversions. A null id or null text passes through as null.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts {@link CommitId}s to and from JGit's {@link ObjectId} and from hex text.
 */
public final class CommitIdConverter {

    private CommitIdConverter() {
    }

    @Contract("null -> null; !null -> !null")
    public static CommitId toCommitId(@Nullable AnyObjectId id) {
        if (id == null)
            return null;
        // raw has exactly CommitId.LENGTH bytes, the length the CommitId constructor insists on;
        // copyRawTo fills it from offset 0 with the id's bytes.
        final byte[] raw = new byte[CommitId.LENGTH];
        id.copyRawTo(raw, 0);
        return new CommitId(raw);
    }

    @Contract("null -> null; !null -> !null")
    public static CommitId fromObjectId(@Nullable AnyObjectId id) {
        return toCommitId(id);
    }

    /** Parses 40 hex digits; throws IllegalArgumentException for anything else. */
    @Contract("null -> null; !null -> !null")
    public static CommitId toCommitId(@Nullable String hex) {
        return hex == null ? null : parse(hex);
    }

    /** Parses 40 hex digits; throws IllegalArgumentException for anything else. */
    @NotNull
    public static CommitId parse(@NotNull String hex) {
        // isValid lowercases the text before checking it, so 40 digits in upper or mixed case
        // pass, and lowercasing again before fromString makes "ABCD…" and "abcd…" give the same
        // id. Text of 39 or 41 digits throws here.
        if (!isValid(hex))
            throw new IllegalArgumentException("Not a commit id: " + hex);
        return toCommitId(ObjectId.fromString(hex.toLowerCase()));
    }

    @NotNull
    public static CommitId parseCommitId(@NotNull String hex) {
        return parse(hex);
    }

    @NotNull
    public static CommitId toRevisionId(@NotNull String hex) {
        return parse(hex);
    }

    /** Tells whether the text is a full id of 40 hex digits. */
    public static boolean isValid(@Nullable String text) {
        return text != null && ObjectId.isId(text.toLowerCase());
    }

    public static boolean isCommitId(@Nullable String text) {
        return isValid(text);
    }

    @Contract("null -> null; !null -> !null")
    public static ObjectId toObjectId(@Nullable CommitId id) {
        // toBytes hands back a copy, so the ObjectId built from it never shares the CommitId's own
        // array.
        return id == null ? null : ObjectId.fromRaw(id.toBytes());
    }

    @Contract("null -> null; !null -> !null")
    public static ObjectId convert(@Nullable CommitId id) {
        return toObjectId(id);
    }
}
