package norterex;

/**
 * Groups several selection changes into one: listeners are told once the outermost batch ends.
 * Batches nest; each begin must be matched by an end.
 */
public final class UpdateBatch {
    private final Runnable onEnd;
    private int depth;

    /**
     * @param onEnd run when the outermost batch ends
     */
    public UpdateBatch(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    public void begin() {
        depth++;
    }

    public void end() {
        Assertions.isTrue(depth > 0);
        depth--;
        if (depth == 0) {
            onEnd.run();
        }
    }

    public boolean isActive() {
        return depth > 0;
    }
}
