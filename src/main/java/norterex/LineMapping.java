package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * How the lines of a file changed in a commit: the edits from its version before the commit to
 * the version after it.
 */
public record LineMapping(@NotNull List<LineEdit> edits) {
}
