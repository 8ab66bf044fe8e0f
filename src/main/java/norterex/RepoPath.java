package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path relative to a repository root (or to another base such as the admin directory), with
 * '/' between segments and no leading or trailing '/'. The root is the empty path.
 */
public final class RepoPath implements Comparable<RepoPath> {

    /** The repository root: the empty path. */
    public static final RepoPath ROOT = new RepoPath("");

    /** Same as {@link #ROOT}. */
    public static final RepoPath EMPTY = ROOT;

    /** Mode name given to {@link #configure}: {@link #parse} then rejects malformed paths. */
    public static final String MODE_STRICT = "strict";

    private static volatile boolean strict;

    private final String path;

    private RepoPath(@NotNull String path) {
        this.path = path;
    }

    /** Sets how {@link #parse} treats malformed paths: {@link #MODE_STRICT} rejects them, any other mode normalizes them. */
    public static void configure(@Nullable String mode) {
        strict = MODE_STRICT.equals(mode);
    }

    /** Returns the path of a '/'-separated string; leading, trailing and doubled '/' are dropped. */
    @NotNull
    public static RepoPath of(@NotNull String path) {
        final StringBuilder sb = new StringBuilder(path.length());
        for (String segment : path.split("/")) {
            if (segment.isEmpty())
                continue;
            if (sb.length() > 0)
                sb.append('/');
            sb.append(segment);
        }
        return sb.length() == 0 ? ROOT : new RepoPath(sb.toString());
    }

    /**
     * Returns the path of a '/'-separated string, as {@link #of(String)}. In strict mode an
     * absolute path, an empty segment or a '.' or '..' segment is an IllegalArgumentException.
     */
    @NotNull
    public static RepoPath parse(@NotNull String path) {
        if (strict && !path.isEmpty()) {
            for (String segment : path.split("/", -1)) {
                if (segment.isEmpty() || segment.equals(".") || segment.equals(".."))
                    throw new IllegalArgumentException("Malformed repository path: '" + path + "'");
            }
        }
        return of(path);
    }

    @NotNull
    public static RepoPath fromString(@NotNull String path) {
        return parse(path);
    }

    /** Returns the file-system path of path below base. */
    @NotNull
    public static Path resolve(@NotNull Path base, @NotNull RepoPath path) {
        return path.isRoot() ? base : base.resolve(path.toNative());
    }

    /** Same as {@link #resolve(Path, RepoPath)}. */
    @NotNull
    public static Path of(@NotNull Path base, @NotNull RepoPath path) {
        return resolve(base, path);
    }

    /** Same as {@link #resolve(Path, RepoPath)}. */
    @NotNull
    public static Path resolveChild(@NotNull Path base, @NotNull RepoPath path) {
        return resolve(base, path);
    }

    /** Returns base joined with a '/'-separated relative text. */
    @NotNull
    public static RepoPath resolve(@NotNull RepoPath base, @NotNull String relative) {
        return append(base, relative);
    }

    /** Returns the path of the file-system path relative to base, as a path below base. */
    @NotNull
    public static RepoPath fromFileSystem(@NotNull Path base, @NotNull RepoPath relative) {
        final RepoPath basePath = of(base.toString().replace(File.separatorChar, '/'));
        return join(basePath, relative);
    }

    /** Returns the child named name of parent; name is one segment. */
    @NotNull
    public static RepoPath child(@NotNull RepoPath parent, @NotNull String name) {
        if (name.isEmpty() || name.indexOf('/') >= 0)
            throw new IllegalArgumentException("Not a path segment: '" + name + "'");
        return parent.isRoot() ? new RepoPath(name) : new RepoPath(parent.path + "/" + name);
    }

    @NotNull
    public static RepoPath childOf(@NotNull RepoPath parent, @NotNull String name) {
        return child(parent, name);
    }

    /** Returns base followed by a '/'-separated relative text of any number of segments. */
    @NotNull
    public static RepoPath append(@NotNull RepoPath base, @NotNull String relative) {
        return join(base, of(relative));
    }

    /** Returns first followed by second. */
    @NotNull
    public static RepoPath join(@NotNull RepoPath first, @NotNull RepoPath second) {
        if (first.isRoot())
            return second;
        if (second.isRoot())
            return first;
        return new RepoPath(first.path + "/" + second.path);
    }

    /** Same as {@link #join}. */
    @NotNull
    public static RepoPath combine(@NotNull RepoPath first, @NotNull RepoPath second) {
        return join(first, second);
    }

    /** Returns a walker over the segments of a path, to be set with {@link PathWalker#reset}. */
    @NotNull
    public static PathWalker walker() {
        return new PathWalker();
    }

    public boolean isRoot() {
        return this.path.isEmpty();
    }

    /**
     * Whether a log of this path follows repository changes and loads in chunks: only the log of
     * the whole repository does, a path log is loaded completely.
     */
    public boolean isRefreshable() {
        return isRoot();
    }

    /** Returns the parent path, or null for the root. */
    @Nullable
    public RepoPath getParent() {
        if (isRoot())
            return null;
        final int slash = this.path.lastIndexOf('/');
        return slash < 0 ? ROOT : new RepoPath(this.path.substring(0, slash));
    }

    @Nullable
    public RepoPath getParentPath() {
        return getParent();
    }

    @Nullable
    public RepoPath parentPath() {
        return getParent();
    }

    @Nullable
    public RepoPath parent() {
        return getParent();
    }

    /** Returns the last segment, or "" for the root. */
    @NotNull
    public String getName() {
        return this.path.substring(this.path.lastIndexOf('/') + 1);
    }

    @NotNull
    public String name() {
        return getName();
    }

    /** Returns the '/'-separated path; "" for the root. */
    @NotNull
    public String getPathString() {
        return this.path;
    }

    @NotNull
    public String getPath() {
        return this.path;
    }

    @NotNull
    public String asString() {
        return this.path;
    }

    @NotNull
    public String toPathString() {
        return this.path;
    }

    /** Returns the path with the platform's separator. */
    @NotNull
    public String toNative() {
        return File.separatorChar == '/' ? this.path : this.path.replace('/', File.separatorChar);
    }

    /** Returns the segments in order; none for the root. */
    @NotNull
    public List<String> getSegments() {
        return isRoot() ? Collections.emptyList() : Arrays.asList(this.path.split("/"));
    }

    /** Returns the first segment as a path, or null for the root. */
    @Nullable
    public RepoPath getFirstSegment() {
        if (isRoot())
            return null;
        final int slash = this.path.indexOf('/');
        return slash < 0 ? this : new RepoPath(this.path.substring(0, slash));
    }

    /** Returns the last segment, or "" for the root (same as {@link #getName()}). */
    @NotNull
    public String getSegment() {
        return getName();
    }

    /** Same as {@link #getName()}. */
    @NotNull
    public String getFileName() {
        return getName();
    }

    /** The path as shown to the user; the root shows as ".". */
    @NotNull
    public String getDisplayName() {
        return PathUtils2.toDisplayString(this);
    }

    /**
     * The path as found on disk. A RepoPath carries no file-system spelling of its own, so this
     * is the path itself.
     */
    @NotNull
    public RepoPath getResolved() {
        return this;
    }

    /** The path as the key of a set of changed paths; the path itself. */
    @NotNull
    public RepoPath getKey() {
        return this;
    }

    /**
     * The prefix of the paths below this directory: "dir/", or "" for the root.
     */
    @NotNull
    public String getPattern() {
        return toDirectory();
    }

    /** Same as {@link #isPrefixOf}: tells whether other is this path or below it. */
    public boolean contains(@NotNull RepoPath other) {
        return isPrefixOf(other);
    }

    /** Same as {@link #isPrefixOf}: tells whether other is this path or below it. */
    public boolean matches(@NotNull RepoPath other) {
        return isPrefixOf(other);
    }

    /** Returns this path without the leading segments of first, or null if first is not a prefix. */
    @Nullable
    public RepoPath skipSegment(@NotNull RepoPath first) {
        return stripPrefix(first);
    }

    /** Tells whether this path is other or one of its ancestors; the root is a prefix of every path. */
    public boolean isPrefixOf(@NotNull RepoPath other) {
        return isRoot() || other.path.equals(this.path)
                || other.path.length() > this.path.length() && other.path.startsWith(this.path) && other.path.charAt(this.path.length()) == '/';
    }

    /** Tells whether this path is the direct parent of other. */
    public boolean isParentOf(@NotNull RepoPath other) {
        return !other.isRoot() && this.equals(other.getParent());
    }

    /** Returns the rest of this path below prefix (the root if equal), or null if prefix is not a prefix of it. */
    @Nullable
    public RepoPath stripPrefix(@NotNull RepoPath prefix) {
        if (!prefix.isPrefixOf(this))
            return null;
        if (prefix.isRoot())
            return this;
        return this.path.length() == prefix.path.length() ? ROOT : new RepoPath(this.path.substring(prefix.path.length() + 1));
    }

    /** Returns this path relative to base, or null if it is not below (or equal to) base. */
    @Nullable
    public RepoPath relativeTo(@NotNull RepoPath base) {
        return stripPrefix(base);
    }

    @NotNull
    public RepoPath toLowerCase() {
        return new RepoPath(this.path.toLowerCase(Locale.ROOT));
    }

    /** Returns the path as a directory text: with a trailing '/', or "" for the root. */
    @NotNull
    public String toDirectory() {
        return isRoot() ? "" : this.path + "/";
    }

    @Override
    public int compareTo(@NotNull RepoPath o) {
        return this.path.compareTo(o.path);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RepoPath other && this.path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return this.path.hashCode();
    }

    @Override
    public String toString() {
        return this.path;
    }
}
