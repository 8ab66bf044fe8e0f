/*
 * Reads the diff line by line as a small state machine. File headers set the current path, and a
 * hunk header sets each side's start line and remaining count. The following lines are consumed as
 * hunk body until both counts reach zero. Other lines outside a hunk are ignored, as are hunk
 * headers that come before any file.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parses a unified diff as written by git (several files, "diff --git" headers) and reports each
 * file's hunks and lines to a {@link CommentVisitor}. The file of a hunk is its new path, or the
 * old path for a deleted file.
 */
class CommentParser {
    /**
     * Groups 1 and 3 are the old and new start lines; groups 2 and 4 are the counts, which git
     * leaves out when they are 1.
     */
    private static final Pattern HUNK = Pattern.compile("^@@ -(\\d+)(?:,(\\d+))? \\+(\\d+)(?:,(\\d+))? @@.*");

    private final @NotNull CommentVisitor visitor;

    CommentParser(@NotNull CommentVisitor visitor) {
        this.visitor = visitor;
    }

    public void parse(@NotNull InputStream source) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(source, StandardCharsets.UTF_8));
        RepoPath oldPath = null;
        RepoPath file = null;
        int oldLine = 0;
        int newLine = 0;
        int oldLeft = 0;
        int newLeft = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            // While either side still expects lines, every line is hunk body, even one starting
            // with "diff" or "@@", so the header's counts alone decide where the hunk ends.
            if (oldLeft > 0 || newLeft > 0) {
                if (line.startsWith("\\")) {
                    continue; // "\ No newline at end of file"
                }
                // An empty line counts as an unchanged context line with empty content.
                final char kind = line.isEmpty() ? ' ' : line.charAt(0);
                final String content = line.isEmpty() ? "" : line.substring(1);
                if (kind == '-') {
                    visitor.onLine(file, oldLine++, 0, 0, "");
                    oldLeft--;
                    continue;
                }
                if (kind == '+') {
                    visitor.onLine(file, 0, newLine++, content.length(), content);
                    newLeft--;
                    continue;
                }
                // Context lines advance both sides: after "@@ -10,2 +20,3 @@" the first context
                // line is reported as old 10 and new 20.
                visitor.onLine(file, oldLine++, newLine++, content.length(), content);
                oldLeft--;
                newLeft--;
                continue;
            }
            if (line.startsWith("diff --git ")) {
                oldPath = null;
                file = null;
            }
            else if (line.startsWith("--- ")) {
                oldPath = toPath(line.substring(4), "a/");
            }
            else if (line.startsWith("+++ ")) {
                final RepoPath newPath = toPath(line.substring(4), "b/");
                // For a deleted file the "+++" name is /dev/null, so the old path becomes the
                // file.
                file = newPath != null ? newPath : oldPath;
            }
            else if (line.startsWith("@@") && file != null) {
                final Matcher m = HUNK.matcher(line);
                if (!m.matches()) {
                    throw new IOException("Invalid hunk header '" + line + "'.");
                }
                oldLine = Integer.parseInt(m.group(1));
                oldLeft = m.group(2) != null ? Integer.parseInt(m.group(2)) : 1;
                newLine = Integer.parseInt(m.group(3));
                newLeft = m.group(4) != null ? Integer.parseInt(m.group(4)) : 1;
                visitor.onHunk(file, newLine, newLeft, oldLine, oldLeft);
            }
        }
    }

    /** Null for /dev/null. */
    private static @Nullable RepoPath toPath(@NotNull String name, @NotNull String prefix) {
        // Anything from a tab on is dropped, so only the name is kept.
        final int tab = name.indexOf('\t');
        if (tab >= 0) {
            name = name.substring(0, tab);
        }
        if (name.equals("/dev/null")) {
            return null;
        }
        // The prefix is stripped only when present, so "b/src/X.java" gives src/X.java and a name
        // without it is used as is.
        return RepoPath.of(name.startsWith(prefix) ? name.substring(prefix.length()) : name);
    }
}
