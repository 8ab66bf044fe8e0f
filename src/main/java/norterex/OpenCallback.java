package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gets the result of opening a repository of a log window, on the UI thread.
 */
@FunctionalInterface
public interface OpenCallback {
    /**
     * @param repository the opened repository; null when opening failed
     * @param selectionRequest the commit to select once it is shown, if one was asked for
     * @param root the root that was found, also when opening failed; null when none was found
     * @param error why opening failed, if it did with an error
     */
    void opened(@NotNull RepositoryTreeModel model, @NotNull RepositoryDescriptor descriptor, @Nullable OpenRepository repository, @Nullable CommitSelectionRequest selectionRequest,
            @Nullable RepoRoot root, @Nullable GitException error);
}
