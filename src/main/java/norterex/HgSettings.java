package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mercurial preferences (section "hg" of preferences.yml).
 */
public final class HgSettings {
    private final Map<String, Object> section;

    public HgSettings(@NotNull Map<String, Object> section) {
        this.section = section;
    }

    /**
     * The configured hg executable, else "hg" found on the PATH; null when there is none.
     */
    @Nullable
    public Path getExecutable() {
        final Object value = section.get("executable");
        if (value instanceof String text && !text.isBlank()) {
            return Paths.get(text);
        }
        return GitSettings.findOnPath("hg");
    }
}
