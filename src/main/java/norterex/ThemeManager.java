package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the theme of the {@link UiSettings} to {@link ThemeColors}: an own theme is read from
 * its file in the settings directory ("own-dark.theme"), any other from the theme resource.
 */
public final class ThemeManager {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.theme");

    private final Path settingsDir;
    private final UiSettings uiSettings;

    public ThemeManager(@NotNull Path settingsDir, @NotNull UiSettings uiSettings) {
        this.settingsDir = settingsDir;
        this.uiSettings = uiSettings;
    }

    /**
     * fallbackResource names the theme resource below /norterex/ used for the system's theme
     * ("auto") and under an own theme whose file is missing; null for a theme named "light" or
     * "dark", whose resource is norterex-NAME-theme.properties (a name without one keeps the
     * colours as they are).
     */
    public void apply(@NotNull Display display, @Nullable String fallbackResource) {
        final Properties theme = new Properties();
        final String resource = fallbackResource != null ? fallbackResource : "norterex-" + uiSettings.getThemeName() + "-theme.properties";
        try (InputStream in = ThemeManager.class.getResourceAsStream("/norterex/" + resource)) {
            if (in != null) {
                theme.load(in);
            }
        } catch (IOException e) {
            LOG.error("could not read theme " + resource, e);
        }
        if (uiSettings.usesThemeFile()) {
            final Path file = settingsDir.resolve(uiSettings.getThemeName() + ".theme");
            if (Files.isRegularFile(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    theme.load(reader);
                } catch (IOException e) {
                    LOG.error("could not read theme file " + file, e);
                }
            }
        }
        if (!theme.isEmpty()) {
            ThemeColors.load(theme);
        }
    }

    /**
     * The colours this manager applies the theme to; they are shared by the whole program.
     */
    @NotNull
    public ThemeColors getColors() {
        return new ThemeColors();
    }
}
