package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Tool names are compared without case, surrounding blanks and ellipsis.
 */
public final class ToolNames {
    private ToolNames() {
    }

    @NotNull
    public static String normalize(@NotNull String name) {
        String result = name.trim();
        if (result.endsWith("...")) {
            result = result.substring(0, result.length() - 3).trim();
        }
        return result.toLowerCase(Locale.ROOT);
    }
}
