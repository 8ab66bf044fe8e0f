package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the compare content a {@link CompareLoader} read for a commit file, unless the view it
 * serves is disposed.
 */
public interface CompareListener {
    void deliver(@NotNull CommitFile file, @NotNull CompareContent content);

    boolean isDisposed();
}
