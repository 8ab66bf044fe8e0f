package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitActions {
  /**
   * Shared instance that refuses every selection and application and resolves nothing.
   */
  CommitActions DEFAULT = new NoOpCommitActions();

  boolean canSelect(final @NotNull CommitGraphLayout graphLayout, boolean included);

  /**
   * May throw GitException; the default implementation never does.
   */
  boolean canApply(final @NotNull NodeCacheEntry entry, final @NotNull RepoConfig repo, boolean checkParent, boolean selectHead) throws GitException;

  void onCommitChanged(final @NotNull NodeCacheEntry entry, final @NotNull ChangeListener2 listener);

  @Nullable
  ResolvedEntry resolveEntry(final @NotNull GitEnvironment environment, final @NotNull EntryLocator entryLocator);

  /**
   * Registers the state of a refreshable log, so that it follows changes of the repository;
   * notify is true when the log is first created and false on a refresh.
   */
  void register(final @NotNull LogState state, final @NotNull RepoConfig repo, boolean notify, boolean track);

  @Nullable
  ResolvedRef resolveRef(final @NotNull GitEnvironment environment, final @NotNull RefLocator refLocator);
}
