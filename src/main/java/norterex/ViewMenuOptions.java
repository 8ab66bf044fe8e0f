package norterex;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.util.io.DisabledOutputStream;
import org.jetbrains.annotations.NotNull;

/**
 * The View menu's options (the "view" section of the settings, kept by {@link MainMenuActions})
 * as the main window's file list and branch list apply them.
 */
final class ViewMenuOptions {
    /** A run of digits or of other characters. */
    private static final Pattern CHUNK = Pattern.compile("\\d+|\\D+");

    private ViewMenuOptions() {
    }

    /**
     * Adds to the file list's states the files the options show besides the changed ones: the
     * changed files of submodules, the tracked files flagged assume-unchanged or skip-worktree, the
     * unchanged ones; then takes out the sources of detected renames and the files of
     * subdirectories, unless shown, of both the working tree's and the index's states (one map
     * unless the index is listed separately).
     */
    static void applyFileOptions(@NotNull Repository repository, @NotNull ConfigNode view, @NotNull Map<String, String> states,
                                 @NotNull Map<String, String> indexStates) throws IOException, GitAPIException {
        if (view.getBoolean(ConfigKeys.SHOW_FILES_FROM_SUBMODULES.getId(), false)) {
            try (SubmoduleWalk walk = SubmoduleWalk.forIndex(repository)) {
                while (walk.next()) {
                    try (Repository submodule = walk.getRepository()) {
                        if (submodule != null) {
                            final Status status = Git.wrap(submodule).status().call();
                            status.getUncommittedChanges().forEach(file -> states.put(walk.getPath() + "/" + file, "Modified"));
                            status.getUntracked().forEach(file -> states.put(walk.getPath() + "/" + file, "Untracked"));
                        }
                    }
                }
            }
        }
        final boolean assumeUnchanged = view.getBoolean(ConfigKeys.SHOW_ASSUME_UNCHANGED_FILES.getId(), false);
        final boolean skipped = view.getBoolean(ConfigKeys.SHOW_SKIPPED_FILES.getId(), false);
        final boolean unchanged = view.getBoolean(ConfigKeys.SHOW_UNCHANGED_FILES.getId(), false);
        final boolean renames = !view.getBoolean(ConfigKeys.SHOW_RENAME_SOURCE_FILES.getId(), false) && (indexStates.containsValue("Removed") || states.containsValue("Missing"));
        final org.eclipse.jgit.dircache.DirCache index = assumeUnchanged || skipped || unchanged || renames ? repository.readDirCache() : null;
        if (assumeUnchanged || skipped || unchanged) {
            for (int i = 0; i < index.getEntryCount(); i++) {
                final DirCacheEntry entry = index.getEntry(i);
                if (entry.isAssumeValid()) {
                    if (assumeUnchanged) {
                        states.putIfAbsent(entry.getPathString(), "Assume Unchanged");
                    }
                } else if (entry.isSkipWorkTree()) {
                    if (skipped) {
                        states.putIfAbsent(entry.getPathString(), "Skipped");
                    }
                } else if (unchanged) {
                    states.putIfAbsent(entry.getPathString(), "Unchanged");
                }
            }
        }
        if (renames) {
            for (String source : renameSources(repository, index)) {
                states.remove(source);
                indexStates.remove(source);
            }
        }
        if (!view.getBoolean(ConfigKeys.FILES_FROM_SUBDIRECTORIES.getId(), true)) {
            states.keySet().removeIf(path -> path.contains("/"));
            indexStates.keySet().removeIf(path -> path.contains("/"));
        }
    }

    /** The old paths of the renames git detects from HEAD to the index and from the index to the working tree. */
    @NotNull
    private static List<String> renameSources(@NotNull Repository repository, @NotNull org.eclipse.jgit.dircache.DirCache index) throws IOException {
        final List<String> sources = new ArrayList<>();
        try (DiffFormatter formatter = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
            formatter.setRepository(repository);
            formatter.setDetectRenames(true);
            final List<DiffEntry> entries = new ArrayList<>(formatter.scan(new DirCacheIterator(index), new FileTreeIterator(repository)));
            final org.eclipse.jgit.lib.ObjectId head = repository.resolve("HEAD^{tree}");
            if (head != null) {
                final CanonicalTreeParser tree = new CanonicalTreeParser();
                try (org.eclipse.jgit.lib.ObjectReader reader = repository.newObjectReader()) {
                    tree.reset(reader, head);
                }
                entries.addAll(formatter.scan(tree, new DirCacheIterator(index)));
            }
            for (DiffEntry entry : entries) {
                if (entry.getChangeType() == DiffEntry.ChangeType.RENAME) {
                    sources.add(entry.getOldPath());
                }
            }
        }
        return sources;
    }

    /**
     * The branch list's entries: the local branches, the remote ones when shown (or only those of
     * the git-flow sections), sorted as chosen; grouped by their path ("feature/") when asked, a
     * group as its header ("feature/") followed by its refs.
     */
    @NotNull
    static List<String> listBranches(@NotNull Git git, @NotNull ConfigNode view) throws GitAPIException, IOException {
        final boolean remote = view.getBoolean(ConfigKeys.SHOW_REMOTE_TRACKED_BRANCHES.getId(), false);
        final List<Ref> refs = new ArrayList<>(git.branchList().setListMode(remote ? ListBranchCommand.ListMode.ALL : null).call());
        if (!remote && view.getBoolean(ConfigKeys.SHOW_REMOTE_BRANCHES_IN_GIT_FLOW_SECTIONS.getId(), false)) {
            final org.eclipse.jgit.lib.Config config = git.getRepository().getConfig();
            final List<String> prefixes = new ArrayList<>();
            for (String name : config.getNames("gitflow", "prefix")) {
                final String prefix = config.getString("gitflow", "prefix", name);
                if (!"versiontag".equals(name) && prefix != null && !prefix.isEmpty()) {
                    prefixes.add(prefix);
                }
            }
            for (Ref ref : git.branchList().setListMode(ListBranchCommand.ListMode.REMOTE).call()) {
                final String name = Repository.shortenRefName(ref.getName());
                if (prefixes.stream().anyMatch(name.substring(name.indexOf('/') + 1)::startsWith)) {
                    refs.add(ref);
                }
            }
        }
        final String sort = view.getString("sortRefs", ConfigKeys.SORT_REFS_BY_NAME.getId());
        final boolean byTime = ConfigKeys.SORT_REFS_BY_COMMIT_TIME.getId().equals(sort);
        final Map<String, Long> times = new HashMap<>();
        if (byTime) {
            try (RevWalk walk = new RevWalk(git.getRepository())) {
                for (Ref ref : refs) {
                    times.put(Repository.shortenRefName(ref.getName()), ref.getObjectId() == null ? 0L : walk.parseCommit(ref.getObjectId()).getCommitTime() * 1000L);
                }
            }
        }
        final Comparator<String> order = byTime
                ? Comparator.comparing((String name) -> times.get(name)).reversed().thenComparing(Comparator.naturalOrder())
                : ConfigKeys.SORT_REFS_BY_NAME_NUMBERS_REVERSED.getId().equals(sort) ? ViewMenuOptions::compareNumbersReversed : Comparator.naturalOrder();
        final List<String> names = new ArrayList<>(refs.stream().map(ref -> Repository.shortenRefName(ref.getName())).distinct().toList());
        names.sort(order);
        return view.getBoolean(ConfigKeys.GROUP_REFS_BY_PATH.getId(), false) ? group(names, view) : names;
    }

    /** Names whose digits differ compare by the numbers, the higher first ("1.10" before "1.9"). */
    static int compareNumbersReversed(@NotNull String a, @NotNull String b) {
        final Matcher first = CHUNK.matcher(a);
        final Matcher second = CHUNK.matcher(b);
        while (first.find() && second.find()) {
            final String x = first.group();
            final String y = second.group();
            final boolean numbers = Character.isDigit(x.charAt(0)) && Character.isDigit(y.charAt(0));
            final int result = numbers ? new BigInteger(y).compareTo(new BigInteger(x)) : x.compareTo(y);
            if (result != 0) {
                return result;
            }
        }
        return a.compareTo(b);
    }

    /**
     * The names in groups of the same path; a group of one ref stays a single ref when the option
     * says so, and the groups come before the single refs when asked.
     */
    @NotNull
    private static List<String> group(@NotNull List<String> names, @NotNull ConfigNode view) {
        final Map<String, List<String>> units = new LinkedHashMap<>();
        for (String name : names) {
            final String path = name.contains("/") ? name.substring(0, name.lastIndexOf('/') + 1) : name;
            units.computeIfAbsent(path, key -> new ArrayList<>()).add(name);
        }
        final boolean exceptSingle = view.getBoolean(ConfigKeys.GROUP_EXCEPT_SINGLE_REFS.getId(), false);
        final List<String> groups = new ArrayList<>();
        final List<String> singles = new ArrayList<>();
        final boolean groupsFirst = view.getBoolean(ConfigKeys.SHOW_GROUPS_FIRST.getId(), false);
        for (Map.Entry<String, List<String>> unit : units.entrySet()) {
            final boolean grouped = unit.getKey().endsWith("/") && !(exceptSingle && unit.getValue().size() == 1);
            final List<String> target = grouped || !groupsFirst ? groups : singles;
            if (grouped) {
                target.add(unit.getKey());
            }
            target.addAll(unit.getValue());
        }
        groups.addAll(singles);
        return groups;
    }
}
