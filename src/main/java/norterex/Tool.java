package norterex;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command the user runs from the Tools menu on the open repository or a selected file or
 * directory. It is stored as one entry of the tools list of tools.yml.
 */
public final class Tool {
    /** The selected file or directory. */
    public static final ToolKey DIR = new ToolKey("filePath", "Selected File or Directory");
    /** The directory of the selection. */
    public static final ToolKey CD = new ToolKey("directory", "Directory of the Selection");
    /** The commit up to which to work. */
    public static final ToolKey LIMIT = new ToolKey("limit", "Limit Commit");
    /** The current branch. */
    public static final ToolKey HEAD = new ToolKey("head", "Current Branch");
    /** The commit of the selection. */
    public static final ToolKey INDEX = new ToolKey("commit", "Selected Commit");
    /** A patch file the user picks. */
    public static final ToolKey PATCH = new ToolKey("patchFile", "Patch File");

    /** Makes a tool from its ConfigNode. */
    public static final ObjectFactory FACTORY = args -> read((ConfigNode) args[0]);

    private String id;
    private String label;
    private final CommandLine command;
    private boolean defaultOn;
    private boolean allowed;
    private String pattern;
    private ToolTarget target;
    private Boolean askForConfirmation;
    private String confirmation;

    private Tool(@Nullable String id, String label, CommandLine command) {
        this.id = id;
        this.label = label;
        this.command = command;
    }

    @NotNull
    public static Tool create(@Nullable String id, @NotNull String label, @NotNull String program, @NotNull String arguments) {
        return new Tool(id, label, new CommandLine(program, arguments));
    }

    /**
     * Shows the status of the repository.
     */
    @NotNull
    public static Tool gitTool() {
        return create("gitStatus", "Git Status", ToolRegistry.GIT_TOOL.getValue(), "status").setDefaultOn(true);
    }

    /**
     * The variables every tool may use besides those of its source.
     */
    @NotNull
    public static Collection<ToolKey> reservedKeys() {
        return Arrays.asList(ToolRegistry.GIT_TOOL, ToolRegistry.GIT_DIR, ToolRegistry.HG_TOOL, ToolRegistry.HG_DIR,
                ToolRegistry.NORTEREX_DIR, DIR, CD, LIMIT, HEAD, INDEX, PATCH);
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @NotNull
    public CommandLine getCommand() {
        return command;
    }

    public boolean isDefaultOn() {
        return defaultOn;
    }

    @NotNull
    public Tool setDefaultOn(boolean defaultOn) {
        this.defaultOn = defaultOn;
        return this;
    }

    @NotNull
    public Tool setAllowed(boolean allowed) {
        this.allowed = allowed;
        return this;
    }

    @NotNull
    public Tool setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    @Nullable
    public ToolTarget getTarget() {
        return target;
    }

    @NotNull
    public Tool setTarget(ToolTarget target) {
        this.target = target;
        return this;
    }

    @NotNull
    public Tool setAskForConfirmation(Boolean askForConfirmation) {
        this.askForConfirmation = askForConfirmation;
        return this;
    }

    @Nullable
    public String getConfirmation() {
        return Boolean.TRUE.equals(askForConfirmation) ? confirmation : null;
    }

    @NotNull
    public Tool setConfirmation(String confirmation) {
        this.confirmation = confirmation;
        return this;
    }

    /**
     * Whether the tool is listed in menus: tools shown by default.
     */
    public boolean isVisible() {
        return defaultOn;
    }

    /**
     * Whether the tool runs on selected files, that is, its target is not directories only.
     */
    public boolean isApplicable() {
        return target != ToolTarget.DIR;
    }

    /**
     * Whether the tool can run with or without a selected commit: without one only a tool whose
     * command does not use the commit variable.
     */
    public boolean supports(boolean commitSelected) {
        return commitSelected || !(command.getProgram() + " " + command.getArguments()).contains(INDEX.getValue());
    }

    /**
     * A tool needs a label and a program.
     */
    public boolean isUsable() {
        return label != null && !label.isBlank() && !command.getProgram().isBlank();
    }

    /**
     * Whether the normalized name is this tool's label; with activated only a tool shown by
     * default matches.
     */
    public boolean matches(@NotNull String normalizedName, boolean activated) {
        return ToolNames.normalize(label).equals(normalizedName) && (!activated || defaultOn);
    }

    /**
     * Writes the tool into its entry of the tools list.
     */
    public void apply(@NotNull ConfigNode node) {
        node.put("id", id);
        node.put("label", label);
        node.put("command", command.getProgram());
        node.put("arguments", command.getArguments());
        node.put("defaultOn", defaultOn);
        node.put("allowed", allowed);
        node.put("pattern", pattern);
        node.put("target", target != null ? target.name() : null);
        node.put("askForConfirmation", askForConfirmation);
        node.put("confirmation", confirmation);
    }

    @NotNull
    private static Tool read(@NotNull ConfigNode node) {
        String program = node.getString("command");
        String arguments = node.getString("arguments");
        Tool tool = new Tool(node.getString("id"), node.getString("label"),
                new CommandLine(program != null ? program : "", arguments != null ? arguments : ""));
        tool.defaultOn = node.getBoolean("defaultOn", false);
        tool.allowed = node.getBoolean("allowed", false);
        tool.pattern = node.getString("pattern");
        String target = node.getString("target");
        tool.target = target != null ? ToolTarget.valueOf(target) : null;
        Object ask = node.get("askForConfirmation");
        tool.askForConfirmation = ask != null ? Boolean.valueOf(ask.toString()) : null;
        tool.confirmation = node.getString("confirmation");
        return tool;
    }

    @Override
    public String toString() {
        return label + " (" + command + ")";
    }
}
