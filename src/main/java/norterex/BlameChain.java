package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The versions of a {@link BlameResult} as the {@link Annotator} walks them: a {@link Node} per
 * {@link BlameVersion}, chained from newer to older, holding an {@link Entry} per {@link BlameLine}.
 * A line unchanged between versions is the very same object in both, so its entry is too.
 */
public final class BlameChain {
    private final BlameResult result;
    private final Map<BlameVersion, Node> nodes = new HashMap<>();
    private final Map<BlameLine, Entry> entries = new HashMap<>();

    BlameChain(@NotNull BlameResult result) {
        this.result = result;
    }

    @Nullable
    Node node(@Nullable BlameVersion version) {
        return version == null ? null : nodes.computeIfAbsent(version, Node::new);
    }

    @Nullable
    Entry entry(@Nullable BlameLine line) {
        return line == null ? null : entries.computeIfAbsent(line, Entry::new);
    }

    @Nullable
    private static CommitRecord record(@Nullable BlameVersion version) {
        return version == null ? null : new CommitRecord(version.getRevision().getCommitId(), version.getRevision());
    }

    /** One version of the file; its older neighbor is the version it was diffed against. */
    public final class Node {
        private final BlameVersion version;

        private Node(@NotNull BlameVersion version) {
            this.version = version;
        }

        /** The key of the version in the blame table. */
        @NotNull
        public CommitPath getRootId() {
            return version.getRevision();
        }

        @NotNull
        public CommitRecord getId() {
            return record(version);
        }

        /** The newer neighbor (the version diffed against this one) when newer is set, else the older one. */
        @Nullable
        public Node getNeighbor(boolean newer) {
            if (!newer) {
                return node(version.getPrevious(true));
            }
            for (BlameVersion v : result.getTable().getVersions()) {
                if (v.getPrevious(true) == version) {
                    return node(v);
                }
            }
            return null;
        }

        /** Whether the newer neighbor reaches this version only across a join (or there is none). */
        public boolean isFirstInChain() {
            Node newer = getNeighbor(true);
            return newer == null || newer.version.getPrevious(false) == null;
        }

        public int getEntryCount() {
            return version.getLineCount();
        }

        @NotNull
        public Entry getEntry(int index) {
            return entry(version.getLine(index));
        }

        @NotNull
        public String getName() {
            return version.getRevision().toString();
        }

        /** The number of newer versions before this one. */
        public int getDepth() {
            int depth = 0;
            for (Node n = getNeighbor(true); n != null; n = n.getNeighbor(true)) {
                depth++;
            }
            return depth;
        }
    }

    /** One line, blamed on the version it originated in. */
    public final class Entry {
        private final BlameLine line;

        private Entry(@NotNull BlameLine line) {
            this.line = line;
        }

        /** The version the line originated in, null before it is blamed. */
        @Nullable
        public CommitRecord getRecord() {
            return record(line.owner());
        }

        public int getLineCount() {
            return 1;
        }

        /** The first line of the older version this modified line replaced, null for a line not modified. */
        @Nullable
        public Entry getPredecessorEntry() {
            return line.isModified() ? entry(line.getPredecessorStart()) : null;
        }

        /** The text of the line. */
        @NotNull
        public String getText() {
            return line.getText();
        }

        /** The rank in time (the log's sequence) of the commit the line originated in, 0 if unknown. */
        public int getCommitTime() {
            CommitPath revision = line.getRevision();
            LogEntry logEntry = revision == null ? null : result.getLogEntries().get(revision.getCommitId());
            return logEntry == null ? 0 : logEntry.commitTime();
        }

        /** The line this one was taken from, null for a line new in its version. */
        @Nullable
        public Entry getParentEntry() {
            BlameLine source = line.getSourceLine();
            return source == null || source == line ? null : entry(source);
        }

        @Nullable
        public Node getParentNode() {
            return getParentEntry() == null ? null : node(line.getSourceVersion());
        }

        /** The line is the same object in the merge and its parents, so there is no other merge entry. */
        @Nullable
        public Entry getMergeEntry() {
            return null;
        }

        @Nullable
        public String getName() {
            CommitPath revision = line.getRevision();
            return revision == null ? null : revision.toString();
        }

        /** The index of the line in the version it originated in, -1 if not blamed. */
        public int getPosition() {
            return line.owner() == null ? -1 : line.owner().indexOf(line);
        }
    }
}
