package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells a {@link CommitDialog} that the commits its list shows have changed (the repository's refs
 * moved).
 */
public record EditorChange(@NotNull EditorView view) {
}
