package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides whether a working-tree path matches a set of gitignore rules. For ignore checks it
 * reads the .gitignore files from the root down to the path's directory (deeper files win) and
 * then the repository excludes; a path below an ignored directory is ignored too. Without
 * per-directory files (sparse checkout) only the given rules count.
 */
public final class IgnoreMatcher {
    private final Path root;
    private final ExcludeRules rules;
    private final boolean perDirectory;
    private final boolean ignoreCase;
    private final Map<RepoPath, ExcludeRules> directoryRules = new HashMap<>();
    private final Map<RepoPath, Boolean> ignoredDirs = new HashMap<>();

    private IgnoreMatcher(Path root, ExcludeRules rules, boolean perDirectory, boolean ignoreCase) {
        this.root = root;
        this.rules = rules;
        this.perDirectory = perDirectory;
        this.ignoreCase = ignoreCase;
    }

    /** Ignore rules: .gitignore files in the working tree, then the given excludes. */
    @NotNull
    public static IgnoreMatcher create(@NotNull Path root, @NotNull ExcludeRules excludes, boolean ignoreCase) {
        return new IgnoreMatcher(root, excludes, true, ignoreCase);
    }

    /** Ignore rules of a working tree: its .gitignore files, then info/exclude and the global excludes file. */
    @NotNull
    public static IgnoreMatcher create(@NotNull Path root, @NotNull Path infoExclude, @Nullable Path globalExcludes, boolean ignoreCase) throws IOException {
        return create(root, ExcludeRules.create(infoExclude, globalExcludes, ignoreCase), ignoreCase);
    }

    /** Only the given rules, e.g. sparse-checkout patterns. */
    @NotNull
    public static IgnoreMatcher create(@NotNull Path root, @NotNull ExcludeRules rules) {
        return new IgnoreMatcher(root, rules, false, false);
    }

    public boolean matches(@NotNull RepoPath path, boolean isDirectory) throws IOException {
        if (path.isRoot())
            return false;
        if (perDirectory) {
            for (RepoPath dir = path.getParent(); dir != null && !dir.isRoot(); dir = dir.getParent()) {
                if (isIgnoredDirectory(dir))
                    return true;
            }
        }
        return matchOwn(path, isDirectory);
    }

    private boolean isIgnoredDirectory(RepoPath dir) throws IOException {
        final Boolean known = ignoredDirs.get(dir);
        if (known != null)
            return known;
        final RepoPath parent = dir.getParent();
        final boolean ignored = parent != null && !parent.isRoot() && isIgnoredDirectory(parent) || matchOwn(dir, true);
        ignoredDirs.put(dir, ignored);
        return ignored;
    }

    private boolean matchOwn(RepoPath path, boolean isDirectory) throws IOException {
        if (perDirectory) {
            for (RepoPath dir = path.getParent(); dir != null; dir = dir.getParent()) {
                final ExcludeRules own = rulesOf(dir);
                if (own != null) {
                    final String relative = dir.isRoot() ? path.getPathString() : path.getPathString().substring(dir.getPathString().length() + 1);
                    final Boolean result = own.match(relative, isDirectory);
                    if (result != null)
                        return result;
                }
            }
        }
        final Boolean result = rules.match(path.getPathString(), isDirectory);
        return result != null && result;
    }

    @Nullable
    private ExcludeRules rulesOf(RepoPath dir) throws IOException {
        if (!directoryRules.containsKey(dir))
            directoryRules.put(dir, ExcludeRules.ofDirectory(RepoPath.resolve(root, dir), ignoreCase));
        return directoryRules.get(dir);
    }
}
