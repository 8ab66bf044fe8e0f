/*
 * Turns the .gitmodules file at the root of a working tree into a map from each declared submodule
 * path to the name of its submodule section, and keeps the working tree so those paths can be
 * resolved into directories. One loader works from a scan context and may tolerate an unreadable
 * file. The other starts from the admin directory and always fails on one. fromPath gives a config
 * with no submodules. A missing .gitmodules is not an error for either loader; it yields an empty
 * map.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The submodules a working tree declares in .gitmodules: path to name.
 */
final class SubmoduleConfig {
    /** Submodules removed from the index but still declared are reported as moved away. */
    static final boolean ENABLED_MOVES = true;

    private final Path workTree;
    private final Map<RepoPath, String> names;

    private SubmoduleConfig(Path workTree, Map<RepoPath, String> names) {
        this.workTree = workTree;
        this.names = names;
    }

    /**
     * Reads .gitmodules of the scanned working tree.
     *
     * @param required when true, an unreadable .gitmodules fails with GitException
     */
    @NotNull
    static SubmoduleConfig load(@NotNull ScanContext context, boolean required, @Nullable RepositoryValidator configLookup)
        throws GitException {
        final Path file = context.getWorkTree().resolve(".gitmodules");
        final Map<RepoPath, String> names = new HashMap<>();
        if (Files.isRegularFile(file)) {
            try {
                final Config config = new Config();
                config.fromText(Files.readString(file));
                // Each submodule section with a path entry becomes one map entry: a section lib
                // with path = ext/lib maps ext/lib to lib. Sections without a path are skipped,
                // and when two sections give the same path, the one iterated last wins.
                for (String name : config.getSubsections("submodule")) {
                    final String path = config.getString("submodule", name, "path");
                    if (path != null)
                        names.put(RepoPath.of(path), name);
                }
            }
            catch (IOException | ConfigInvalidException e) {
                // The file is read and parsed before any entry is added, so a tolerated failure
                // leaves the map empty rather than partly filled.
                if (required)
                    throw new GitException("Cannot read " + file + ": " + e.getMessage());
            }
        }
        return new SubmoduleConfig(context.getWorkTree(), names);
    }

    /**
     * Reads .gitmodules of the working tree of the admin directory (.git) given; an unreadable
     * file fails with GitException.
     */
    @NotNull
    static SubmoduleConfig load(@NotNull Path gitDir) throws GitException {
        // The working tree is taken to be the directory that holds the admin directory.
        final Path workTree = gitDir.getParent();
        final Path file = workTree.resolve(".gitmodules");
        final Map<RepoPath, String> names = new HashMap<>();
        if (Files.isRegularFile(file)) {
            try {
                final Config config = new Config();
                config.fromText(Files.readString(file));
                for (String name : config.getSubsections("submodule")) {
                    final String path = config.getString("submodule", name, "path");
                    if (path != null)
                        names.put(RepoPath.of(path), name);
                }
            }
            catch (IOException | ConfigInvalidException e) {
                throw new GitException("Cannot read " + file + ": " + e.getMessage());
            }
        }
        return new SubmoduleConfig(workTree, names);
    }

    /** The directories of the declared submodules. */
    @NotNull
    java.util.Set<Path> getSubmodulePaths() {
        // Paths are resolved against the working tree; the linked set keeps the map's iteration
        // order and drops paths that resolve to the same directory.
        final java.util.Set<Path> paths = new java.util.LinkedHashSet<>();
        for (RepoPath path : names.keySet()) {
            paths.add(RepoPath.resolve(workTree, path));
        }
        return paths;
    }

    /** No declared submodules. */
    @NotNull
    static SubmoduleConfig fromPath(@NotNull Path workTree) {
        return new SubmoduleConfig(workTree, Collections.emptyMap());
    }

    boolean isDeclared(@NotNull RepoPath path) {
        return names.containsKey(path);
    }

    @NotNull
    Map<RepoPath, String> getNames() {
        // The internal map itself is returned, not a copy; for a config from fromPath it is the
        // immutable empty map.
        return names;
    }

    @NotNull
    Path getWorkTree() {
        return workTree;
    }
}
