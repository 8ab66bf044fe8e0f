package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ranges a status scan covers, one change kind per path.
 */
public class StatusSource {
    private final Map<RepoPath, ChangeKind> ranges = new LinkedHashMap<>();

    public StatusSource() {
    }

    @NotNull
    public static StatusSource of(@NotNull ChangeRecord... records) {
        return of(Arrays.asList(records));
    }

    @NotNull
    public static StatusSource of(@NotNull Collection<ChangeRecord> records) {
        final StatusSource source = new StatusSource();
        for (ChangeRecord record : records)
            source.add(record.getPath(), record.getKind());
        return source;
    }

    /** Adds a range; a path keeps the widest kind it was given. */
    public void add(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        final ChangeKind old = ranges.get(path);
        if (old == null || old == ChangeKind.FILE || old == ChangeKind.NONE || kind == ChangeKind.RECURSIVE || kind == ChangeKind.SUBMODULE)
            ranges.put(path, kind);
    }

    /** The kind given to exactly this path, or null. */
    @Nullable
    public ChangeKind kindOf(@NotNull RepoPath path) {
        return ranges.get(path);
    }

    /** The change records, as a ChangeChecker takes them. */
    @NotNull
    public List<ChangeRecord> info() {
        return getRanges();
    }

    @NotNull
    public List<ChangeRecord> getRanges() {
        final List<ChangeRecord> result = new ArrayList<>();
        for (Map.Entry<RepoPath, ChangeKind> entry : ranges.entrySet())
            result.add(new ChangeRecord(entry.getKey(), entry.getValue()));
        return result;
    }

    /** Replaces the ranges with the given change records. */
    public void setRanges(@NotNull List<ChangeRecord> records) {
        ranges.clear();
        for (ChangeRecord record : records)
            add(record.getPath(), record.getKind());
    }

    @NotNull
    public Set<RepoPath> getPaths() {
        return ranges.keySet();
    }

    @Nullable
    public ChangeKind getEntry(@NotNull RepoPath path) {
        return kindOf(path);
    }

    /** Whether the ranges cover the whole working tree. */
    public boolean isAll() {
        final ChangeKind root = ranges.get(RepoPath.ROOT);
        return root == ChangeKind.RECURSIVE || root == ChangeKind.SUBMODULE;
    }

    /** The ranges the source covers; the source itself. */
    @NotNull
    public StatusSource getScope() {
        return this;
    }

    /** Whether the scope covers the whole working tree. */
    public static boolean isAll(@NotNull StatusSource scope) {
        return scope.isAll();
    }

    public void addPath(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        add(path, kind);
    }

    /** The segment count of the deepest path in the source; 0 when only the root is in it. */
    public static int depth(@NotNull StatusSource source) {
        int depth = 0;
        for (RepoPath path : source.getPaths())
            depth = Math.max(depth, path.getSegments().size());
        return depth;
    }

    /** A copy in which every deepest path is replaced by its parent, scanned recursively. */
    @NotNull
    public static StatusSource parentOf(@NotNull StatusSource source) {
        final int depth = depth(source);
        final StatusSource result = new StatusSource();
        for (Map.Entry<RepoPath, ChangeKind> entry : source.ranges.entrySet()) {
            final RepoPath path = entry.getKey();
            if (depth > 0 && path.getSegments().size() == depth)
                result.add(path.getParent(), ChangeKind.RECURSIVE);
            else
                result.add(path, entry.getValue());
        }
        return result;
    }

    /** A copy of the ranges, safe to change apart from this source. */
    @NotNull
    public StatusSource resolve() {
        return of(getRanges());
    }

    /** The source without the ranges a recursive range of a parent path already covers. */
    @NotNull
    public static StatusSource normalize(@NotNull StatusSource source) {
        final StatusSource result = new StatusSource();
        for (Map.Entry<RepoPath, ChangeKind> entry : source.ranges.entrySet()) {
            boolean covered = false;
            for (RepoPath parent = entry.getKey().isRoot() ? null : entry.getKey().getParent(); parent != null && !covered; parent = parent.isRoot() ? null : parent.getParent())
                covered = source.ranges.get(parent) == ChangeKind.RECURSIVE;
            if (!covered)
                result.add(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /** The change records a ChangeChecker matches paths against. */
    @NotNull
    public List<ChangeRecord> getPathSpec() {
        return getRanges();
    }

    @Override
    public String toString() {
        return ranges.toString();
    }
}
