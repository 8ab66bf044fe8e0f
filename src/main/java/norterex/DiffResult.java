package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A loaded diff: its model, whether each side's blocks can be taken over, and a message that marks
 * the diff not editable (null when it is).
 */
public final class DiffResult {
    private final DiffModel model;
    private final BlockMode leftBlocks;
    private final BlockMode rightBlocks;
    @Nullable
    private final String message;

    public DiffResult(@NotNull DiffModel model, @NotNull BlockMode leftBlocks, @NotNull BlockMode rightBlocks, @Nullable String message) {
        this.model = model;
        this.leftBlocks = leftBlocks;
        this.rightBlocks = rightBlocks;
        this.message = message;
    }

    @NotNull
    public DiffModel getModel() {
        return model;
    }

    @NotNull
    public BlockMode getLeftBlocks() {
        return leftBlocks;
    }

    @NotNull
    public BlockMode getRightBlocks() {
        return rightBlocks;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
