/*
 * Keeps the user's external tools in a tools.yml store, builds per-platform default tools and
 * merges them in without duplicates. The constructor loads the tools section into a mutable list
 * and migrates a legacy Git version entry. replaceTools and removeDuplicates change that list
 * inside a store transaction that also maintains manuallyDeletedIds, and saveTools writes the list
 * back. Duplicates are found by resolving each command through a VariableResolver over the current
 * ToolSource and comparing the resulting argument arrays. The source starts as DEFAULT, and
 * setSource changes which variables removeDuplicates resolves with.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.IoUtil;
import com.miratra.sc.application.ApplicationInfo;

public final class ToolRegistry extends AbstractToolStore {
    private static final Logger2 LOG = LogFactory.getLogger("sc.tools");

    public static final ToolKey GIT_TOOL = new ToolKey("git", "Git Executable");

    public static final ToolKey GIT_DIR = new ToolKey("gitDir", "Git Installation");

    public static final ToolKey HG_TOOL = new ToolKey("hg", "Hg Executable");

    public static final ToolKey HG_DIR = new ToolKey("hgDir", "Hg Installation");

    public static final ToolKey NORTEREX_DIR = new ToolKey("norteRexDir", "NorteRex Installation");

    /**
     * The Git installation placeholder followed by a Windows-style path to git-bash.exe; used as
     * the program of the Git-Shell tool.
     */
    private static final String GIT_BASH_PATH = GIT_DIR.getValue() + "\\git-bash.exe";

    /**
     * Hands the directory placeholder to git-bash as its start directory.
     */
    private static final String CD_ARGUMENT = "--cd=" + Tool.DIR.getValue();

    /**
     * The store's tools section; saveTools overwrites it from the in-memory list.
     */
    private final ConfigNode toolsConfig;

    /**
     * Mutable list loaded from the store. The migration, replaceTools and removeDuplicates change
     * it in place, while getTools hands out only a read-only view.
     */
    private final List<Tool> tools;

    /**
     * Variables used to resolve commands when removeDuplicates compares them.
     */
    private ToolSource source = ToolSource.DEFAULT;

    /**
     * The store file is always tools.yml inside configDir; manuallyDeleted is handed on to the
     * base store unchanged.
     */
    public static ToolRegistry create(@NotNull Path configDir, ConfigOptions opts, @NotNull Set<String> manuallyDeleted) {
        return new ToolRegistry(configDir.resolve("tools.yml"), opts, manuallyDeleted);
    }

    @NotNull
    public static List<Tool> readTools(@NotNull Path file) throws IOException {
        ConfigNode config = YamlMerger.read(file).getSection("tools");
        // A file with no tools section is reported as an unsupported format instead of being read
        // as an empty list.
        if (config == null)
            throw new IOException("Unsupported file format.");
        List<Tool> tools = config.getList(Tool.FACTORY);
        return tools;
    }

    public static void writeTools(@NotNull List<Tool> tools, @NotNull Path file) {
        YamlBuilder output = YamlBuilder.create();
        ConfigNode config = output.section("tools");
        // Serialises each tool with Tool.apply, the same way saveTools does, so readTools can read
        // the file back.
        config.set(tools, Tool::apply);
        YamlMerger.write(output, file);
    }

    /**
     * Builds a fresh default list for the running platform without touching any store. The order
     * is: the Git tool, then platform file-manager and terminal entries, then Windows-only
     * Git-shell and executable-flag entries, then the patch, merge and Git information tools for
     * every platform.
     */
    public static List<Tool> createDefaultTools(@NotNull ApplicationInfo info) {
        List<Tool> list = new ArrayList<>();
        list.add(Tool.gitTool());

        if (Platform.isWindows()) {
            list.add(Tool.create("openInExplorer", "Open in Explorer", "explorer.exe", "/e, " + Tool.DIR.getValue())
                    .setAllowed(true)
                    .setPattern("*")
                    .setTarget(ToolTarget.DIR));
            list.add(Tool.create("openInCmd", "Open in Terminal", "cmd.exe", "/c start pushd " + Tool.DIR.getValue())
                    .setAllowed(true)
                    .setPattern("*")
                    .setTarget(ToolTarget.DIR));
            list.add(Tool.create("revealInExplorer", "Reveal in Explorer", "explorer.exe", "/select, " + Tool.DIR.getValue())
                    .setAllowed(true)
                    .setPattern("*")
                    .setTarget(ToolTarget.BOTH));
        } else if (Platform.isMac()) {
            list.add(Tool.create("revealInFinder", "Reveal in Finder", "/usr/bin/open", "--reveal " + Tool.DIR.getValue())
                    .setDefaultOn(true)
                    .setPattern("*")
                    .setTarget(ToolTarget.BOTH));

            // Stored as the NORTEREX_DIR placeholder plus the path inside the installation, e.g.
            // placeholder + "/Contents/Resources/open-terminal.sh", not as an absolute path.
            String script = null;

            // The script variant is used only when the installation path is known and the script
            // exists there as a regular file; otherwise Terminal is opened through /usr/bin/open.
            Path installPath = info.getInstallPath();
            if (installPath != null) {
                Path candidate = installPath.resolve("Contents/Resources/open-terminal.sh");
                if (Files.isRegularFile(candidate)) {
                    // relativize strips the installation path, so the stored program stays valid
                    // wherever the installation lives.
                    script = NORTEREX_DIR.getValue() + "/" + installPath.relativize(candidate);
                }
            }

            if (script != null) {
                list.add(Tool.create("openInTerminalSh", "Open in Terminal", script, Tool.DIR.getValue())
                        .setAllowed(true)
                        .setPattern("*")
                        .setTarget(ToolTarget.DIR));
            } else {
                list.add(Tool.create("openInTerminal", "Open in Terminal", "/usr/bin/open", "-b com.apple.Terminal " + Tool.DIR.getValue())
                        .setAllowed(true)
                        .setPattern("*")
                        .setTarget(ToolTarget.DIR));
            }
        } else if (Platform.isLinux()) {
            // Short-circuit chain: the first file manager found as a regular file is added and
            // later ones are not checked. The last candidate is tried only when none of the five
            // before it exists, so at most one reveal tool is added.
            if (!addToolIfPresent("/usr/bin/dolphin", (Object obj) -> Tool.create("revealInDolphin", "Reveal in Dolphin", (String) obj, "--select -- " + Tool.CD.getValue()), ToolTarget.BOTH, list)
                    && !addToolIfPresent("/usr/bin/nemo", (Object obj) -> Tool.create("revealInNemo", "Reveal in Nemo", (String) obj, Tool.CD.getValue()), ToolTarget.BOTH, list)
                    && !addToolIfPresent("/usr/bin/dde-file-manager", (Object obj) -> Tool.create("revealInDde", "Reveal in Deepin File Manager", (String) obj, "--show-item " + Tool.CD.getValue()), ToolTarget.BOTH, list)
                    && !addToolIfPresent("/usr/bin/nautilus", (Object obj) -> Tool.create("revealInNautilus", "Reveal in Files (Nautilus)", (String) obj, Tool.CD.getValue()), ToolTarget.BOTH, list)
                    && !addToolIfPresent("/usr/bin/pcmanfm-qt", (Object obj) -> Tool.create("revealInPcmanfmQt", "Reveal in PCManFM-Qt", (String) obj, Tool.CD.getValue()), ToolTarget.BOTH, list)
            ) {
                addToolIfPresent("/usr/bin/pcmanfm", (Object obj) -> Tool.create("revealInPcmanfm", "Reveal in PCManFM", (String) obj, Tool.CD.getValue()), ToolTarget.BOTH, list);
            }
            // Same fallback scheme for terminals: at most one is added, and the last candidate is
            // tried only if none of the first five exists.
            if (!addToolIfPresent("/usr/bin/gnome-terminal", (Object obj) -> Tool.create("openGnomeTerminal", "Open Terminal", (String) obj, "--working-directory " + Tool.DIR.getValue()), ToolTarget.DIR, list)
                    && !addToolIfPresent("/usr/bin/mate-terminal", (Object obj) -> Tool.create("openMateTerminal", "Open Terminal", (String) obj, "--working-directory " + Tool.DIR.getValue()), ToolTarget.DIR, list)
                    && !addToolIfPresent("/usr/bin/xfce4-terminal", (Object obj) -> Tool.create("openXfceTerminal", "Open Terminal", (String) obj, "--working-directory " + Tool.DIR.getValue()), ToolTarget.DIR, list)
                    && !addToolIfPresent("/usr/bin/deepin-terminal", (Object obj) -> Tool.create("openDeepingTerminal", "Open Terminal", (String) obj, "--working-directory " + Tool.DIR.getValue()), ToolTarget.DIR, list)
                    && !addToolIfPresent("/usr/bin/io.elementary.terminal", (Object obj) -> Tool.create("openElementaryTerminal", "Open Terminal", (String) obj, "--working-directory " + Tool.DIR.getValue()), ToolTarget.DIR, list)
            ) {
                addToolIfPresent("/usr/bin/konsole", (Object obj) -> Tool.create("openKonsole", "Open Konsole", (String) obj, "--workdir " + Tool.DIR.getValue()), ToolTarget.DIR, list);
            }
        }

        if (Platform.isWindows()) {
            list.add(Tool.create("openGitShell", "Open Git-Shell", GIT_BASH_PATH, CD_ARGUMENT)
                    .setDefaultOn(false)
                    .setAllowed(true)
                    .setPattern("*")
                    .setTarget(ToolTarget.DIR));

            // The two executable-flag tools are the only defaults created with setAllowed(false);
            // both run Git's update-index on the selected path.
            list.add(Tool.create("setExecutable", "Set Executable Flag", "${git}", "update-index --chmod=+x -- " + Tool.DIR.getValue())
                    .setDefaultOn(true)
                    .setAllowed(false)
                    .setPattern("*")
                    .setTarget(ToolTarget.FILE));
            list.add(Tool.create("unsetExecutable", "Unset Executable Flag", "${git}", "update-index --chmod=-x -- " + Tool.DIR.getValue())
                    .setDefaultOn(true)
                    .setAllowed(false)
                    .setPattern("*")
                    .setTarget(ToolTarget.FILE));
        }

        // Script folder appended to the installation placeholder: backslashed lib on Windows, the
        // bundle's Resources folder on macOS, /lib/ elsewhere.
        String scriptsDir;
        if (Platform.isWindows()) {
            scriptsDir = "\\lib\\";
        } else if (Platform.isMac()) {
            scriptsDir = "/Contents/Resources/";
        } else {
            scriptsDir = "/lib/";
        }

        String formatPatchScript = scriptsDir + "format-patch.sh";

        Tool formatPatchTool;
        // On Windows, Git's bash.exe is the program and the script path is its first argument. The
        // quotes keep an installation path containing spaces as a single argument.
        if (Platform.isWindows()) {
            formatPatchTool =
                    Tool.create(
                            "formatPatchWin",
                            "Format Patch",
                            GIT_DIR.getValue() + "\\bin\\bash.exe",
                            "\"" + NORTEREX_DIR.getValue() + formatPatchScript + "\" " +
                                    Tool.LIMIT.getValue() + " " + Tool.HEAD.getValue() + " " + Tool.INDEX.getValue()
                    );
        } else {
            formatPatchTool =
                    Tool.create(
                            "formatPatch",
                            "Format Patch",
                            NORTEREX_DIR.getValue() + formatPatchScript,
                            Tool.LIMIT.getValue() + " " + Tool.HEAD.getValue() + " " + Tool.INDEX.getValue()
                    );
        }
        list.add(formatPatchTool.setDefaultOn(true));

        list.add(Tool.create("applyPatch", "Apply Patch", "${git}", "apply " + Tool.PATCH.getValue())
                .setDefaultOn(true));
        list.add(Tool.create("verifyDatabase", "Verify Database", "${git}", "fsck --full --no-progress")
                .setDefaultOn(true));

        String fastForwardMergeScript = scriptsDir + "ff-merge.sh";

        Tool fastForwardMergeTool;
        if (Platform.isWindows()) {
            fastForwardMergeTool =
                    Tool.create(
                            "fastForwardMergeWin",
                            "Fast-Forward Merge",
                            GIT_DIR.getValue() + "\\bin\\bash.exe",
                            "\"" + NORTEREX_DIR.getValue() + fastForwardMergeScript + "\" " + Tool.HEAD.getValue()
                    );
        } else {
            fastForwardMergeTool =
                    Tool.create(
                            "fastForwardMerge",
                            "Fast-Forward Merge",
                            NORTEREX_DIR.getValue() + fastForwardMergeScript,
                            Tool.HEAD.getValue()
                    );
        }
        // Shown as a confirmation first; the message carries the head placeholder, so it names the
        // branch being moved.
        list.add(fastForwardMergeTool
                .setDefaultOn(true)
                .setAskForConfirmation(Boolean.TRUE)
                .setConfirmation("Do you want to fast forward '" + Tool.HEAD.getValue() + "' to its tracking branch?"));

        list.add(Tool.create("gitVersion", "Git Version", "${git}", "--version")
                .setDefaultOn(true));

        list.add(Tool.create("gitLfsVersion", "Git-LFS Version", "${git}", "lfs --version")
                .setDefaultOn(true));

        list.add(Tool.create("gitConfigList", "Git Config", "${git}", "config --list --show-origin")
                .setDefaultOn(true));

        return list;
    }

    /**
     * Public overload that treats no ids as manually deleted. Each tool it accepts is also
     * appended to immutable, so later tools in the same call are compared against it as well.
     */
    @NotNull
    public static List<Tool> filterTools(@NotNull List<Tool> tools, @NotNull List<Tool> immutable, ToolSource source) {
        return filterTools(tools, immutable, source, Collections.emptySet());
    }

    private ToolRegistry(Path file, ConfigOptions opts, Set<String> manuallyDeleted) {
        super(file, opts, manuallyDeleted);

        // Reading the list before the migration below is required, because the migration edits
        // this same list.
        toolsConfig = store.section("tools");
        tools = toolsConfig.getList(Tool.FACTORY);

        store.touch("defaultsVersion");
        // True if some other tool already runs "${git} --version"; this decides between dropping
        // and rewriting the legacy tool.
        boolean hasCurrent = false;
        for (Tool tool : tools) {
            // The label test excludes the legacy entry itself, so only a different tool with the
            // same command sets hasCurrent.
            if (!"Show Git Version".equals(tool.getLabel()) && "${git}".equals(tool.getCommand().getProgram())
                    && "--version".equals(tool.getCommand().getArguments())) {
                hasCurrent = true;
                break;
            }
        }

        // migrate the former "Show Git Version" tool
        Iterator<Tool> iterator = tools.iterator();
        // Example: if the store holds both "Show Git Version" and "Git Version" running ${git}
        // --version, the legacy one is removed. If it holds only the legacy one, that entry is
        // renamed to Git Version with id gitVersion.
        while (iterator.hasNext()) {
            Tool tool = iterator.next();
            if ("Show Git Version".equals(tool.getLabel())
                    && "${git}".equals(tool.getCommand().getProgram())
                    && "--version".equals(tool.getCommand().getArguments())) {
                if (hasCurrent) {
                    iterator.remove();
                } else {
                    tool.setLabel("Git Version");
                    tool.setId("gitVersion");
                    tool.getCommand().setArguments("--version");
                }
                // Written back once for each migrated entry; when no entry matches, the store is
                // not rewritten here.
                saveTools();
            }
        }
    }

    public void setSource(ToolSource toolSource) {
        this.source = toolSource;
    }

    /**
     * A read-only view of the live list, so callers see later changes but cannot change it
     * themselves.
     */
    public List getTools() {
        return Collections.unmodifiableList(tools);
    }

    /**
     * Replaces the whole list in one transaction and records which ids vanished. Example: current
     * ids {a, b, c} and new ids {b, d} give diff {a, c}; b and d are removed from
     * manuallyDeletedIds and then a and c are added. removeDuplicates then skips defaults with ids
     * a and c. Tools without an id are not tracked.
     */
    public void replaceTools(List list) {
        ((TransactionalConfig) store).transact(() -> {
            // LinkedHashSet default keeps the ids in insertion order when nothing is stored yet.
            Set manuallyDeleted = (Set) ConfigValues.get("manuallyDeletedIds", new LinkedHashSet(), store);

            Set diff = new LinkedHashSet();
            for (Tool tool : tools) {
                String id = tool.getId();
                if (id != null) {
                    diff.add(id);
                }
            }
            for (Tool tool : (List<Tool>) list) {
                String id = tool.getId();
                if (id != null) {
                    diff.remove(id);
                    manuallyDeleted.remove(id);
                }
            }
            manuallyDeleted.addAll(diff);

            Lists.replace(tools, list);
            saveTools();

            // Stored after saveTools inside the same transaction, so the tool list and the deleted
            // ids are written together.
            ConfigValues.put("manuallyDeletedIds", manuallyDeleted, store);
            return null;
        });
    }

    @NotNull
    public ToolSource getSource() {
        ToolSource source = this.source;
        return source;
    }

    /**
     * The tool files are opened with outside the program: the desktop's opener (the setting
     * desktop.opener), given the selected file.
     */
    @NotNull
    public Tool getDefaultTool() {
        // A new tool is built on every call and is never added to the stored list.
        return Tool.create("openExternally", "Open Externally", ExternalToolHandlers.getDesktopOpener(), Tool.DIR.getValue());
    }

    @Nullable
    public Tool findTool(String name, boolean activated) {
        // Returns the first tool in list order that is usable and matches the normalized name
        // under the activated flag, or null if none does.
        String normalized = ToolNames.normalize(name);
        for (Tool tool : tools) {
            if (!tool.isUsable() || !tool.matches(normalized, activated))
                continue;
            return tool;
        }
        return null;
    }

    /**
     * Merges the platform defaults into the stored list. filterTools drops defaults whose ids were
     * manually deleted and appends each remaining default to tools unless a tool with the same
     * resolved command exists; if that existing tool has no id, it takes the default's id. The
     * list is saved only when at least one default was added, so an id filled in on its own is not
     * written here.
     */
    public void removeDuplicates(@NotNull ApplicationInfo info) {
        ((TransactionalConfig) store).transact(() -> {
            Set manuallyDeleted = (Set) ConfigValues.get("manuallyDeletedIds", new HashSet(), store);
            List<Tool> defaults = filterTools(createDefaultTools(info), tools, source, manuallyDeleted);
            if (defaults.size() > 0) {
                // On macOS, when the script-based terminal default was just added, older copies of
                // that tool whose absolute script path no longer exists are removed.
                if (Platform.isMac()) {
                    // remove tools pointing to an open-terminal.sh that no longer exists
                    outer:
                    for (Tool def : defaults) {
                        if ("openInTerminalSh".equals(def.getId())) {
                            Iterator iterator = tools.iterator();
                            while (iterator.hasNext()) {
                                Tool tool = (Tool) iterator.next();
                                // Skips the default that filterTools just appended to tools.
                                if (tool == def)
                                    continue;
                                CommandLine command = tool.getCommand();
                                String commandProgram = PathUtils.normalize(command.getProgram());
                                Path scriptFile = IoUtil.toPath(commandProgram);
                                // Every condition must hold: same id and label, a program inside
                                // an .app bundle's Resources folder, arguments exactly
                                // ${filePath}, and an absolute script path that does not exist on
                                // disk.
                                if ("openInTerminalSh".equals(tool.getId())
                                        && tool.getLabel().equals("Open in Terminal")
                                        && commandProgram.endsWith(".app/Contents/Resources/open-terminal.sh")
                                        && command.getArguments().equals("${filePath}")
                                        && scriptFile != null && scriptFile.isAbsolute()
                                        && !Files.exists(scriptFile)
                                ) {
                                    LOG.info("removing duplicate tool " + tool);
                                    iterator.remove();
                                }
                            }
                            // Leaves the outer loop once the terminal default has been handled.
                            break outer;
                        }
                    }
                }

                saveTools();
                return null;
            }

            return null;
        });
    }

    private void saveTools() {
        // Replaces the section with the whole in-memory list; callers decide when this runs.
        toolsConfig.set(tools, Tool::apply);
    }

    @NotNull
    private static List<Tool> filterTools(@NotNull List<Tool> tools, @NotNull List<Tool> immutable, ToolSource source, Set<String> manuallyDeleted) {
        // One resolver is shared by all comparisons, so every command is resolved against the same
        // source variables.
        ValueConverter variables = new VariableResolver(source);

        List<Tool> filtered = new ArrayList<>(tools.size());
        // Keeps input order: a tool is returned only if it was not manually deleted and its
        // resolved command matches nothing already in immutable.
        for (Tool tool : tools) {
            if (manuallyDeleted.contains(tool.getId()))
                continue;

            if (addIfUnique(tool, variables, immutable)) {
                filtered.add(tool);
            }
        }

        return filtered;
    }

    /**
     * Uniqueness is decided by the resolved command as a string array, not by id or label. A tool
     * whose own command fails to resolve is logged and rejected, while an existing tool that fails
     * to resolve is just left out of the comparison. Example: a default running ${git} --version
     * and a stored tool with the same program and arguments resolve to equal arrays, so the
     * default is not added.
     */
    private static boolean addIfUnique(Tool tool, ValueConverter converter, @NotNull List<Tool> list) {
        String[] key;
        try {
            key = tool.getCommand().resolve(converter);
        } catch (IOException e) {
            LOG.warn("Failed to add tool " + tool);
            return false;
        }

        for (Tool ex : list) {
            String[] exKey;
            try {
                exKey = ex.getCommand().resolve(converter);
            } catch (IOException e) {
                continue;
            }

            if (Arrays.equals(key, exKey)) {
                String newId = tool.getId();
                // Only fills in a missing id; an id that is already set is never overwritten.
                if (newId != null
                        && ex.getId() == null) {
                    ex.setId(newId);
                }
                return false;
            }
        }

        // Appending here makes later tools in the same filterTools call compare against this one
        // too.
        list.add(tool);
        return true;
    }

    private static boolean addToolIfPresent(String script, java.util.function.Function<Object, Object> create, ToolTarget flags, List<Tool> result) {
        // Returns false without calling the factory when the path is not a regular file, which is
        // what moves the fallback chains on to the next candidate.
        if (!Files.isRegularFile(Paths.get(script)))
            return false;

        // The factory receives the path string and uses it as the tool's program.
        Tool tool = (Tool) create.apply(script);
        tool.setAllowed(true)
                .setPattern("*")
                .setTarget(flags);
        result.add(tool);
        return true;
    }
}
