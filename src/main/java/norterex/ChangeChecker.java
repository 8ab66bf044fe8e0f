package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The paths a scan covers, built from change records: answers whether a path is in range, how
 * far the change reaches at a directory, and which directories lead to a range.
 */
public class ChangeChecker {
    private final List<ChangeRecord> records;
    private final boolean ignoreCase;

    public ChangeChecker(@NotNull Collection<ChangeRecord> records, boolean ignoreCase) {
        this.records = new ArrayList<>(records);
        this.ignoreCase = ignoreCase;
    }

    /** Whether the path, a file or a directory, lies in one of the ranges. */
    public boolean isIncluded(@NotNull RepoPath path, boolean isFile) {
        for (ChangeRecord record : records) {
            if (record.covers(path, ignoreCase))
                return true;
        }
        return false;
    }

    public boolean isIncluded(@NotNull RepoPath path) {
        return isIncluded(path, false);
    }

    /** Whether every range of the other checker lies within this one. */
    public boolean isIncluded(@NotNull ChangeChecker other) {
        for (ChangeRecord record : other.records) {
            if (!isIncluded(record.getPath(), record.getKind() == ChangeKind.FILE))
                return false;
            if ((record.getKind() == ChangeKind.RECURSIVE || record.getKind() == ChangeKind.SUBMODULE)
                && !containsRecursively(record.getPath()))
                return false;
        }
        return true;
    }

    public boolean matchesPath(@NotNull RepoPath path, boolean isFile) {
        return isIncluded(path, isFile);
    }

    public boolean matchesPath(@NotNull RepoPath path) {
        return isIncluded(path, false);
    }

    /**
     * How far the change reaches at a directory: RECURSIVE inside a recursive range, the kind of
     * a range at the directory itself, NONE (NORMAL) for a directory that only leads to ranges,
     * null for a directory outside. For a submodule, a range at its path counts as SUBMODULE.
     */
    @Nullable
    public ChangeKind getChangeKind(@NotNull RepoPath path, boolean submodule) {
        ChangeKind own = null;
        for (ChangeRecord record : records) {
            final RepoPath recordPath = key(record.getPath());
            final RepoPath dir = key(path);
            if ((record.getKind() == ChangeKind.RECURSIVE || record.getKind() == ChangeKind.SUBMODULE)
                && recordPath.isPrefixOf(dir) && !recordPath.equals(dir))
                return ChangeKind.RECURSIVE;
            if (recordPath.equals(dir) && record.getKind() != ChangeKind.FILE)
                own = submodule ? ChangeKind.SUBMODULE : record.getKind();
        }
        if (own != null)
            return own;
        return isKnownDirectory(path) ? ChangeKind.NONE : null;
    }

    /** Whether a range lies below the directory, so the walk has to pass through it. */
    public boolean isKnownDirectory(@NotNull RepoPath path) {
        final RepoPath dir = key(path);
        for (ChangeRecord record : records) {
            final RepoPath recordPath = key(record.getPath());
            if (dir.isPrefixOf(recordPath) && !dir.equals(recordPath))
                return true;
        }
        return false;
    }

    /** Whether the whole working tree is in range. */
    public boolean includesAll() {
        return containsRecursively(RepoPath.ROOT);
    }

    /** Whether a range starts at exactly this path. */
    public boolean contains(@NotNull RepoPath path) {
        return find(path, true) != null;
    }

    /** The range at the path, or with exact false also a range above that covers it. */
    @Nullable
    public ChangeRecord find(@NotNull RepoPath path, boolean exact) {
        for (ChangeRecord record : records) {
            if (key(record.getPath()).equals(key(path)))
                return record;
        }
        if (!exact) {
            for (ChangeRecord record : records) {
                if (record.covers(path, ignoreCase))
                    return record;
            }
        }
        return null;
    }

    /** Whether the path and everything below it is in range. */
    public boolean containsRecursively(@NotNull RepoPath path) {
        for (ChangeRecord record : records) {
            if ((record.getKind() == ChangeKind.RECURSIVE || record.getKind() == ChangeKind.SUBMODULE)
                && key(record.getPath()).isPrefixOf(key(path)))
                return true;
        }
        return false;
    }

    /** The ranges below a path (a submodule), relative to it. */
    @NotNull
    public Set<ChangeRecord> changesUnder(@NotNull RepoPath path) {
        final Set<ChangeRecord> result = new LinkedHashSet<>();
        if (containsRecursively(path)) {
            result.add(new ChangeRecord(RepoPath.ROOT, ChangeKind.RECURSIVE));
            return result;
        }
        for (ChangeRecord record : records) {
            final RepoPath relative = key(record.getPath()).relativeTo(key(path));
            if (relative != null)
                result.add(new ChangeRecord(relative, record.getKind()));
        }
        return result;
    }

    @NotNull
    public List<ChangeRecord> getRecords() {
        return records;
    }

    private RepoPath key(RepoPath path) {
        return ignoreCase ? path.toLowerCase() : path;
    }

    @Override
    public String toString() {
        return records.toString();
    }
}
