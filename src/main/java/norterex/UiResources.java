package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The titles of the panes a view part is made for, by pane id.
 */
public final class UiResources {
    private static final UiResources DEFAULT = new UiResources(Map.of("details", "Details"));

    @NotNull
    private final Map<String, String> titles;

    private UiResources(@NotNull Map<String, String> titles) {
        this.titles = titles;
    }

    @NotNull
    public static UiResources getDefault() {
        return DEFAULT;
    }

    /** The pane's title; the id itself when none is known. */
    @NotNull
    public String getTitle(@NotNull String id) {
        return titles.getOrDefault(id, id);
    }
}
