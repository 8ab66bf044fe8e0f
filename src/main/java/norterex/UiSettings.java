package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * UI preferences (section "ui" of preferences.yml). The theme is "light", "dark", "auto" (follow
 * the system) or "own-light"/"own-dark", which read the theme files of the settings directory.
 */
public final class UiSettings {
    private final Map<String, Object> section;

    public UiSettings(@NotNull Map<String, Object> section) {
        this.section = section;
    }

    @NotNull
    public String getThemeName() {
        return section.get("theme") instanceof String name ? name : "auto";
    }

    /**
     * True for the own themes, which come from a theme file in the settings directory.
     */
    public boolean usesThemeFile() {
        return getThemeName().startsWith("own-");
    }
}
