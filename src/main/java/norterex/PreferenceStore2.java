package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default preference values by key (text, or colours written as "r,g,b"), filled at start
 * before the windows read them.
 */
public final class PreferenceStore2 {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void setDefault(@NotNull String key, @Nullable String value) {
        values.put(key, value);
    }

    public void setColor(@NotNull String key, @NotNull RGB rgb) {
        values.put(key, rgb.red + "," + rgb.green + "," + rgb.blue);
    }

    public void remove(@NotNull String key) {
        values.remove(key);
    }

    @Nullable
    public String getString(@NotNull String key) {
        return values.get(key);
    }

    /**
     * Null when the key has no colour.
     */
    @Nullable
    public RGB getColor(@NotNull String key) {
        final String value = values.get(key);
        if (value == null) {
            return null;
        }
        final String[] parts = value.split(",");
        if (parts.length != 3) {
            return null;
        }
        return new RGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }
}
