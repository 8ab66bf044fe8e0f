package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;

import com.miratra.io.IoUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see RebaseTodoCommitReader
 */
public abstract class RebaseTodoParser {

    private final String commentPrefix;

    protected abstract @Nullable String handleAction(@NotNull String hexId, @NotNull RebaseAction2 action, String line);

    protected RebaseTodoParser(String commentPrefix) {
        this.commentPrefix = commentPrefix;
    }

    /**
     * Returns the first error message, otherwise an empty string if a line read exactly noop,
     * otherwise null; lines starting with the configured prefix and blank lines are skipped.
     */
    public final @Nullable String parseFile(Path rebaseTodoFile) throws IOException {
        boolean noop = false;
        try (BufferedReader reader = IoUtil.openReader(rebaseTodoFile, true)) {
            String line = reader.readLine();
            while (line != null) {
                if (!line.startsWith(commentPrefix) && !PathUtils.isBlank(line))
                    if ("noop".equals(line)) {
                        noop = true;
                    } else {
                        int index = line.indexOf(' ');
                        int end = line.indexOf(' ', index + 1);
                        if (end == -1)
                            end = line.length();
                        // The action is the text before the first space and the id runs to the
                        // next space or line end; a line with no space, a leading space or an id
                        // shorter than seven characters is rejected, e.g. pick plus a
                        // seven-character id gives index 4 and end 12, which just passes.
                        if (index <= 0 || end < index + 8) {
                            return "Unexpected line: " + line;
                        } else {
                            String actionName = line.substring(0, index);
                            RebaseAction2 action;
                            if (actionName.equals("pick")) {
                                action = RebaseAction2.pick;
                            } else if (actionName.equals("fixup")) {
                                action = RebaseAction2.fixup;
                            } else {
                                action = RebaseAction2.other;
                            }
                            String id = line.substring(index + 1, end);
                            String error = handleAction(id, action, line);
                            if (error != null)
                                return error;
                        }
                    }
                line = reader.readLine();
            }
        }
        if (noop)
            return "";
        else
            return null;
    }
}
