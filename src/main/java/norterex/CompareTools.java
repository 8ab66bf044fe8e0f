package norterex;

/**
 * The tools a comparison can be shown with.
 */
public final class CompareTools {
    /** The program's own compare view. */
    public static final ToolOption BUILT_IN = new ToolOption("builtIn", "Built-in", false);
    /** An external compare program, run with the command of the settings. */
    public static final ToolOption EXTERNAL = new ToolOption("external", "External program", true);

    private CompareTools() {
    }
}
