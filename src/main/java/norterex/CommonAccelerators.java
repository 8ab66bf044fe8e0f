package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key bindings of the views every kind of window has.
 */
public interface CommonAccelerators {
    @NotNull
    AcceleratorSet getCompare();

    @NotNull
    AcceleratorSet getConflictSolver();
}
