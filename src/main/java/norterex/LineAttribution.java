package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The annotation of a file: its commits from newest to oldest, each with the {@link Range} of
 * slots (blocks of lines) it holds. Closed by {@link #finish}.
 */
public final class LineAttribution {
    private final boolean partial;
    private final List<AnnotatedCommit> commits = new ArrayList<>();
    private final Map<AnnotatedCommit, Range> ranges = new HashMap<>();
    private int slotCount;
    private boolean finished;
    private boolean cancelled;

    public LineAttribution(boolean partial) {
        this.partial = partial;
    }

    public boolean isPartial() {
        return partial;
    }

    /** Adds the next older commit; a commit added before keeps its range. */
    @NotNull
    public Range addCommit(@NotNull AnnotatedCommit commit) {
        Assertions.check(!finished);
        return ranges.computeIfAbsent(commit, c -> {
            commits.add(c);
            return new Range(c, commits.size() - 1);
        });
    }

    @NotNull
    public List<AnnotatedCommit> getCommits() {
        return Collections.unmodifiableList(commits);
    }

    @Nullable
    public Range getRange(@NotNull AnnotatedCommit commit) {
        return ranges.get(commit);
    }

    /** Gives a new slot its id. */
    int register(@NotNull Slot slot) {
        return slotCount++;
    }

    public int getSlotCount() {
        return slotCount;
    }

    /** Closes the annotation; cancelled tells it was cut short. */
    public void finish(boolean cancelled) {
        this.cancelled = cancelled;
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** The revisions of the file from the oldest to the newest, as the annotate view lists them. */
    @NotNull
    public List<Revision> getRevisions() {
        List<Revision> revisions = new ArrayList<>(commits);
        Collections.reverse(revisions);
        return revisions;
    }

    /** The revision the slot first appears in: the oldest that holds it. */
    @Nullable
    public AnnotatedCommit getRevision(@NotNull Slot slot) {
        for (int i = commits.size() - 1; i >= 0; i--) {
            if (contains(commits.get(i), slot)) {
                return commits.get(i);
            }
        }
        return null;
    }

    /** The newest revision that holds the slot. */
    @NotNull
    AnnotatedCommit getLastRevision(@NotNull Slot slot) {
        for (AnnotatedCommit commit : commits) {
            if (contains(commit, slot)) {
                return commit;
            }
        }
        throw new IllegalStateException("slot in no revision: " + slot.getId());
    }

    /**
     * The slot of revision to that the slot of revision from continues in: the slot itself while
     * the line is unchanged, else the slot it was changed into (to newer) or from (to older);
     * null when the line has no counterpart in to.
     */
    @Nullable
    public Slot mapAnnotation(@NotNull Slot slot, @Nullable Revision from, @NotNull Revision to, boolean exact) {
        Range target = ranges.get((AnnotatedCommit) to);
        if (target == null) {
            return null;
        }
        if (contains(target, slot)) {
            return slot;
        }
        if (exact || from == null) {
            return null;
        }
        if (target.getIndex() < ranges.get((AnnotatedCommit) from).getIndex()) {
            // To a newer revision: the line modified from this one, else the slot it continues in.
            for (int i = 0; i < target.getSlotCount(); i++) {
                for (Slot older = target.getSlot(i).getPredecessorSlot(); older != null; older = older.getPredecessorSlot()) {
                    if (older == slot) {
                        return target.getSlot(i);
                    }
                }
            }
            for (Slot next = slot.getNextSlot(); next != null; next = next.getNextSlot()) {
                if (contains(target, next)) {
                    return next;
                }
            }
            return null;
        }
        // To an older revision: the line this one was modified from, else the slot continuing in it.
        for (Slot older = slot.getPredecessorSlot(); older != null; older = older.getPredecessorSlot()) {
            if (contains(target, older)) {
                return older;
            }
        }
        for (int i = 0; i < target.getSlotCount(); i++) {
            for (Slot next = target.getSlot(i).getNextSlot(); next != null; next = next.getNextSlot()) {
                if (next == slot) {
                    return target.getSlot(i);
                }
            }
        }
        return null;
    }

    /** The zero-based line of revision to that line of revision from continues in, or null. */
    @Nullable
    public Integer transformLine(int line, @NotNull Revision from, @NotNull Revision to) {
        Range source = ranges.get((AnnotatedCommit) from);
        if (source == null || line < 0 || line >= source.getSlotCount()) {
            return null;
        }
        Slot mapped = mapAnnotation(source.getSlot(line), from, to, false);
        if (mapped == null) {
            return null;
        }
        Range target = ranges.get((AnnotatedCommit) to);
        for (int i = 0; i < target.getSlotCount(); i++) {
            if (target.getSlot(i) == mapped) {
                return i;
            }
        }
        return null;
    }

    /** The lines of the file at the revision, each with the commit it is given to. */
    @NotNull
    public LineHistory createContent(@NotNull Revision revision, @NotNull DateFormat dateFormat, @NotNull String filePath) {
        Range range = ranges.get((AnnotatedCommit) revision);
        List<AnnotatedLine> lines = new ArrayList<>();
        for (int i = 0; range != null && i < range.getSlotCount(); i++) {
            lines.add(range.getSlot(i).toLine(filePath));
        }
        return new LineHistory(lines, dateFormat);
    }

    private boolean contains(@NotNull AnnotatedCommit commit, @NotNull Slot slot) {
        return contains(ranges.get(commit), slot);
    }

    private static boolean contains(@NotNull Range range, @NotNull Slot slot) {
        for (int i = 0; i < range.getSlotCount(); i++) {
            if (range.getSlot(i) == slot) {
                return true;
            }
        }
        return false;
    }
}
