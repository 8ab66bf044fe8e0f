package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The values of tool variables where tools run, e.g. "git" for the git executable. A variable
 * without a value here stands for itself, so DEFAULT runs "git" from the PATH.
 */
public final class ToolSource {
    public static final ToolSource DEFAULT = new ToolSource(Collections.emptyMap());

    private final Map<String, String> variables;

    public ToolSource(@NotNull Map<String, String> variables) {
        this.variables = variables;
    }

    @NotNull
    public Map<String, String> getVariables() {
        return variables;
    }
}
