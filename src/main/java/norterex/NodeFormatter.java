package norterex;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit messages as git stores them: the comment lines (starting with the repository's
 * core.commentChar, "#" by default) are left out.
 */
public final class NodeFormatter {

    private NodeFormatter() {
    }

    /**
     * The matcher of the repository's comment lines; with no repository, that of "#".
     */
    @NotNull
    public static FileMatcher formatterFor(@Nullable RepoRoot root) {
        final Config config = root != null ? root.getConfig() : null;
        final String configured = config != null ? config.getString("core", null, "commentChar") : null;
        final String commentChar = configured != null && configured.length() == 1 ? configured : "#";
        return line -> line.startsWith(commentChar);
    }

    /**
     * The text without the lines the matcher matches; the text as it is without a matcher.
     */
    @Nullable
    public static String format(@Nullable String text, @Nullable FileMatcher matcher) {
        if (text == null || matcher == null) {
            return text;
        }
        final java.util.StringJoiner result = new java.util.StringJoiner("\n");
        for (String line : text.split("\n", -1)) {
            if (!matcher.matches(line)) {
                result.add(line);
            }
        }
        return result.toString();
    }
}
