package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a {@link PreferencesProvider} reads from: the preferences, the colour settings (theme key
 * to "r,g,b"), the settings of text components and the theme.
 */
public interface PreferencesHost {
    PreferencesModel getPreferences();

    ConfigNode getColorSettings();

    ConfigNode getTextComponentSettings();

    @NotNull
    Theme getTheme();
}
