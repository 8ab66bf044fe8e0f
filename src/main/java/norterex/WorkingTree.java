package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working tree of a repository window's repository: its root, and the window's task group
 * that work on it is queued in.
 */
public interface WorkingTree {

    /** The repository root the window works on: the selected one; null while it shows none. */
    @Nullable
    GitEnvironment getRoot();

    @NotNull
    TaskGroup getTaskGroup();
}
