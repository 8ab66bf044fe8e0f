package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Short forms of commit messages and ref names for one-line descriptions and labels.
 */
public final class RefNames {
    /**
     * The usual length of a shortened message.
     */
    public static final int DEFAULT = 80;

    private RefNames() {
    }

    /**
     * The first line of the message, cut to DEFAULT characters with "...".
     */
    @NotNull
    public static String shorten(@Nullable String message) {
        return shorten(message, DEFAULT);
    }

    @NotNull
    public static String shorten(@Nullable String message, int maxLength) {
        return PathUtils.abbreviate(PathUtils.getFirstLine(PathUtils.nullToEmpty(message).trim()), maxLength);
    }

    /**
     * Line ends made "\n", trailing blanks of each line and trailing empty lines removed.
     */
    @NotNull
    public static String normalize(@NotNull String message) {
        final String[] lines = message.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        final StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append(line.stripTrailing()).append('\n');
        }
        return builder.toString().stripTrailing();
    }

    @Nullable
    public static String getDisplayName(@Nullable RefName ref) {
        return ref != null ? ref.getDisplayName() : null;
    }

    @NotNull
    public static String getShortName(@NotNull RefName ref) {
        return ref.getShortName();
    }
}
