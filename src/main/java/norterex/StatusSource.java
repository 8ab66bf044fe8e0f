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

    @Override
    public String toString() {
        return ranges.toString();
    }
}
