package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The compare preferences (section "compare" of preferences.yml): the tool of each comparison and
 * whether the working tree is compared even when all changes are staged.
 */
public final class CompareSettings {
    /** The comparison of a file with its working tree copy (a {@link ToolSelectionPanel}'s usedBy). */
    public static final int WORKING_TREE = 0;
    private static final String[] USES = {"workingTree"};

    private final ConfigNode section;

    public CompareSettings(@NotNull ConfigNode section) {
        this.section = section;
    }

    /** The name of the {@link ToolOption} chosen for the comparison; the built-in one by default. */
    public String getTool(int usedBy) {
        return tool(usedBy).getString("tool", CompareTools.BUILT_IN.name());
    }

    public void setTool(int usedBy, @NotNull String tool) {
        tool(usedBy).putString("tool", tool);
    }

    /** The command of an external tool; empty when none is set. */
    public String getCommand(int usedBy) {
        return tool(usedBy).getString("command", "");
    }

    public void setCommand(int usedBy, @NotNull String command) {
        tool(usedBy).putString("command", command);
    }

    public boolean isCompareWithWorkingTree() {
        return section.getBoolean("compareWithWorkingTree", false);
    }

    public void setCompareWithWorkingTree(boolean compareWithWorkingTree) {
        section.put("compareWithWorkingTree", compareWithWorkingTree);
    }

    @NotNull
    private ConfigNode tool(int usedBy) {
        return section.section("tools").section(USES[usedBy]);
    }
}
