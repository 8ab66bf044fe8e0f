package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The preferences and display settings the views read, and the text components that follow
 * changes of their settings.
 */
public interface PreferencesProvider {
    Options getSettings();

    PreferencesModel getPreferences();

    ConfigModel getConfig();

    DisplayColors createTheme(Display display);

    /**
     * The listener gets the current settings at once and again after each change.
     */
    void addListener(TextComponentListener listener);

    void removeListener(TextComponentListener listener);

    FontSettings getFonts();

    int getFontSize();

    @NotNull
    Theme getTheme();
}
