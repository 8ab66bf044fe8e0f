package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The slots of one annotated commit, at its index in the {@link LineAttribution} (0 for the
 * newest commit).
 */
public final class Range {
    private final AnnotatedCommit commit;
    private final int index;
    private final List<Slot> slots = new ArrayList<>();

    Range(@NotNull AnnotatedCommit commit, int index) {
        this.commit = commit;
        this.index = index;
    }

    @NotNull
    public AnnotatedCommit getCommit() {
        return commit;
    }

    public int getIndex() {
        return index;
    }

    public void addSlot(@NotNull Slot slot) {
        slots.add(slot);
    }

    public int getSlotCount() {
        return slots.size();
    }

    @NotNull
    public Slot getSlot(int index) {
        return slots.get(index);
    }
}
