package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a table search looks for: the text, and whether the found row is also selected.
 */
public record SearchTarget(@NotNull String text, boolean select) {
}
