package norterex;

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
}
