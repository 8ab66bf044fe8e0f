package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Text forms of commit ids shown to the user: the abbreviated id of {@link #ABBREVIATED_LENGTH}
 * hex digits, or the full 40 digits.
 */
public final class CommitNames {

    /** Number of hex digits of an abbreviated id. */
    public static final int ABBREVIATED_LENGTH = 7;

    /** Width in characters of an abbreviated id, for aligned columns. */
    public static final int WIDTH = ABBREVIATED_LENGTH;

    private CommitNames() {
    }

    /** Returns the first {@link #ABBREVIATED_LENGTH} hex digits of the id. */
    @NotNull
    public static String getShortName(@NotNull CommitId id) {
        return abbreviate(id.getHash());
    }

    /** Returns the first {@link #ABBREVIATED_LENGTH} characters of an id text, or the whole text if shorter. */
    @NotNull
    public static String abbreviate(@NotNull String hash) {
        return hash.length() <= ABBREVIATED_LENGTH ? hash : hash.substring(0, ABBREVIATED_LENGTH);
    }

    @NotNull
    public static String abbreviate(@NotNull CommitId id) {
        return getShortName(id);
    }

    /** Returns the abbreviated id, or the full 40 hex digits when abbreviated is false. */
    @NotNull
    public static String formatId(@NotNull CommitId id, boolean abbreviated) {
        return abbreviated ? getShortName(id) : id.getHash();
    }

    /** Returns the abbreviated form of an id text, or the whole text when abbreviated is false. */
    @NotNull
    public static String formatId(@NotNull String hash, boolean abbreviated) {
        return abbreviated ? abbreviate(hash) : hash;
    }

    @NotNull
    public static String shortenId(@NotNull String hash) {
        return abbreviate(hash);
    }

    @NotNull
    public static String format(@NotNull CommitId id) {
        return getShortName(id);
    }

    @NotNull
    public static String get(@NotNull CommitId id) {
        return getShortName(id);
    }

    @NotNull
    public static String shortenId(@NotNull CommitId id) {
        return getShortName(id);
    }

    @NotNull
    public static String shorten(@NotNull CommitId id) {
        return getShortName(id);
    }

    @NotNull
    public static String nameOf(@NotNull CommitId id) {
        return getShortName(id);
    }

    @NotNull
    public static String name(@NotNull CommitId id) {
        return getShortName(id);
    }

    @NotNull
    public static String of(@NotNull CommitId id) {
        return getShortName(id);
    }

    @NotNull
    public static String toDisplayString(@NotNull CommitId id) {
        return getShortName(id);
    }
}
