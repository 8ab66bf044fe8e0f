package norterex;

import java.nio.charset.Charset;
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
}
