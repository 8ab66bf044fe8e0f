package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored options of the Investigate view (the "investigate" section of the settings), read
 * when a view opens and written when the user toggles one.
 */
public final class BlameOptions {
    @NotNull private final ConfigNode node;

    public BlameOptions(@NotNull ConfigNode settings) {
        this.node = settings.section("investigate");
    }

    public boolean isSkipEmptyLines() {
        return node.getBoolean("skipEmptyLines", false);
    }

    public void setSkipEmptyLines(boolean skipEmptyLines) {
        node.put("skipEmptyLines", skipEmptyLines);
    }
}
