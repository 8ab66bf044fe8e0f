package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The versions of a blame as commit rows for {@link BlameDebugDump}: one {@link GraphEntry} per
 * version of the {@link BlameTable}, with its role, the summary of its commit (from the log
 * entries of the blame) and, where the file had another path than at the start, that path.
 */
public final class CommitGraph {
    private final Map<CommitId, LogEntry> logEntries;
    private final BlameTable table;

    private CommitGraph(@NotNull Map<CommitId, LogEntry> logEntries, @NotNull BlameTable table) {
        this.logEntries = logEntries;
        this.table = table;
    }

    @NotNull
    public static CommitGraph of(@NotNull Map<CommitId, LogEntry> logEntries, @NotNull BlameTable table) {
        return new CommitGraph(logEntries, table);
    }

    /**
     * The rows in table order, or the reverse when reversed is set. Stops early, with the rows made
     * so far, once the filter is cancelled.
     */
    @NotNull
    public List<GraphEntry> entries(@Nullable CommitFilter filter, boolean reversed) {
        BlameVersion root = table.getVersion(table.root());
        Set<BlameVersion> history = new HashSet<>();
        for (BlameVersion version = root.next(false); version != null; version = version.next(false)) {
            history.add(version);
        }

        List<GraphEntry> entries = new ArrayList<>();
        for (BlameVersion version : table.getVersions()) {
            if (filter != null && filter.isCancelled()) {
                break;
            }
            Role role = version == root ? Role.selected : history.contains(version) ? Role.history : Role.auxiliary;
            LogEntry logEntry = logEntries.get(version.key().commitId());
            String summary = logEntry != null ? logEntry.details().getShortMessage() : "";
            List<Decoration> decorations = new ArrayList<>();
            if (!version.key().path().equals(root.key().path())) {
                decorations.add(Decoration.ofText(version.key().path().toString()));
            }
            entries.add(new GraphEntry(version.key(), role, new GraphEntry.Summary(summary), decorations));
        }
        if (reversed) {
            Collections.reverse(entries);
        }
        return entries;
    }
}
