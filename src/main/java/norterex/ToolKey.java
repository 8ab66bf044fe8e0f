package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A variable of tool commands, written "${name}" in a command and replaced when the tool runs.
 */
public final class ToolKey {
    private final String name;
    private final String label;

    public ToolKey(@NotNull String name, @NotNull String label) {
        this.name = name;
        this.label = label;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    /**
     * The placeholder, e.g. "${git}".
     */
    @NotNull
    public String getValue() {
        return "${" + name + "}";
    }
}
