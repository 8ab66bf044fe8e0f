package norterex;

import org.jetbrains.annotations.Nullable;

class ChangeApplier extends ApplierBase {

    public static void apply(FileStateUpdater target, ListView view, ApplyCallback callback) {
        // The constructor is private, so this is the only entry point; each call builds a new
        // applier for one run.
        new ChangeApplier(target, view).run(callback);
    }

    /** The target to apply on. */
    private final FileStateUpdater target;

    /**
     * Create applier.
     *
     * @param target the target to apply on
     * @param view   the parent view
     */
    private ChangeApplier(FileStateUpdater target, ListView view) {
        super(view);

        this.target = target;
    }

    /**
     * Apply an item to the target.
     *
     * @param item The item to apply
     * @param single Passed through, not used here
     */
    protected void applyItem(@Nullable ScannedRepo item, boolean single) {
        target.updateFile(item);
    }

    @Override
    protected void applyValue(@Nullable RepositoryHolder value, boolean single) {
        // The value is cast to ScannedRepo; a null value reaches the target unchanged.
        applyItem((ScannedRepo) value, single);
    }
}
