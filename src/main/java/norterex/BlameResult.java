package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A blame as the {@link Annotator} reads it: the {@link BlameTable} of the file with the log
 * entries of its history by commit.
 */
public final class BlameResult {
    private final BlameTable table;
    private final Map<CommitId, LogEntry> logEntries;
    private final BlameChain chain = new BlameChain(this);

    public BlameResult(@NotNull BlameTable table, @NotNull Map<CommitId, LogEntry> logEntries) {
        this.table = table;
        this.logEntries = logEntries;
    }

    @NotNull
    public BlameTable getTable() {
        return table;
    }

    @NotNull
    public Map<CommitId, LogEntry> getLogEntries() {
        return logEntries;
    }

    /** The node of the version blame started at. */
    @NotNull
    public BlameChain.Node getHeadNode() {
        return Assertions.notNull(chain.node(table.getVersion(table.getStart().target())));
    }

    @Nullable
    public BlameChain.Node getNode(@NotNull CommitPath id) {
        return chain.node(table.find(id));
    }

    @NotNull
    public Charset getCharset() {
        return table.getCharset();
    }

    /** Same as {@link #getTable()}. */
    @NotNull
    public BlameTable repository() {
        return table;
    }

    /** Same as {@link #getTable()}. */
    @NotNull
    public BlameTable snapshot() {
        return table;
    }

    @NotNull
    public BlameVersion node(@NotNull NodeRef ref) {
        return table.getVersion((CommitPath)ref);
    }

    /** The keys of all versions, in table order. */
    @NotNull
    public List<CommitPath> refs() {
        List<CommitPath> refs = new ArrayList<>();
        for (BlameVersion version : table.getVersions()) {
            refs.add(version.key());
        }
        return refs;
    }

    /** The highest {@link BlameVersion#number()} of the table, 0 if it is empty. */
    public int maxNodeNumber() {
        int max = 0;
        for (BlameVersion version : table.getVersions()) {
            max = Math.max(max, version.number());
        }
        return max;
    }

    /** The highest {@link BlameLine#number()} of the lines of all versions, 0 if there are none. */
    public int maxLineNumber() {
        int max = 0;
        for (BlameVersion version : table.getVersions()) {
            for (BlameLine line : version.getLines()) {
                max = Math.max(max, line.number());
            }
        }
        return max;
    }
}
