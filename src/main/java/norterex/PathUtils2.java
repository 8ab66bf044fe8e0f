package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers between file-system paths and repository paths: relativizing, prefixes, Unicode
 * variants, and the forms shown to the user or used in ids.
 */
public final class PathUtils2 {

    private PathUtils2() {
    }

    /**
     * The path in its composed (NFC) and decomposed (NFD) Unicode forms, the path itself first;
     * a file system such as macOS' may hand out either form of the same name.
     */
    @NotNull
    public static Set<RepoPath> getVariants(@NotNull RepoPath path) {
        final Set<RepoPath> variants = new LinkedHashSet<>();
        variants.add(path);
        variants.add(RepoPath.of(Normalizer.normalize(path.getPathString(), Normalizer.Form.NFC)));
        variants.add(RepoPath.of(Normalizer.normalize(path.getPathString(), Normalizer.Form.NFD)));
        return variants;
    }

    /** Returns path relative to base, or null when path does not lie below (or at) base. */
    @Nullable
    public static RepoPath relativize(@NotNull Path base, @NotNull Path path) {
        final Path b = base.toAbsolutePath().normalize();
        final Path p = path.toAbsolutePath().normalize();
        if (!p.startsWith(b))
            return null;
        return RepoPath.of(b.relativize(p).toString().replace(java.io.File.separatorChar, '/'));
    }

    /** As {@link #relativize}, on the real paths (symbolic links resolved) of both files. */
    @Nullable
    public static RepoPath toRepoPath(@NotNull Path root, @NotNull Path file) throws IOException {
        return relativize(root.toRealPath(), file.toRealPath());
    }

    /** The prefixes of path from its first segment down to path itself. */
    @NotNull
    public static List<RepoPath> getPrefixes(@NotNull RepoPath path) {
        final List<RepoPath> prefixes = new ArrayList<>();
        RepoPath prefix = RepoPath.ROOT;
        for (String segment : path.getSegments()) {
            prefix = RepoPath.child(prefix, segment);
            prefixes.add(prefix);
        }
        return prefixes;
    }

    /** The path as shown to the user; the root shows as ".". */
    @NotNull
    public static String toDisplayString(@NotNull RepoPath path) {
        return path.isRoot() ? "." : path.getPathString();
    }

    /** Names where a repository lies within the open one: "the root" or "'sub/dir'". */
    @NotNull
    public static String locationName(@NotNull RepoPath path) {
        return path.isRoot() ? "the root" : "'" + path.getPathString() + "'";
    }

    /**
     * The path as part of an id: its absolute form with '/' separators, lower-cased when
     * caseSensitive is false.
     */
    @NotNull
    public static String toIdSuffix(@NotNull Path path, boolean caseSensitive) {
        final String s = path.toAbsolutePath().normalize().toString().replace(java.io.File.separatorChar, '/');
        return caseSensitive ? s : s.toLowerCase(java.util.Locale.ROOT);
    }
}
