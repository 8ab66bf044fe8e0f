/*
 * CommitActions that does nothing: both checks return false, both resolvers return null, and the
 * change and register callbacks are ignored. CommitActions.DEFAULT is an instance of it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoOpCommitActions implements CommitActions {

  @Override
  public boolean canSelect(final @NotNull CommitGraphLayout graphLayout, final boolean included) {
    // Returning false, whatever the arguments, means nothing can be selected or applied through
    // this default.
    return false;
  }

  @Override
  public boolean canApply(final @NotNull NodeCacheEntry entry, @NotNull RepoConfig repo,
      boolean checkParent, boolean selectHead) {
    return false;
  }

  @Override
  public void onCommitChanged(final @NotNull NodeCacheEntry entry, final @NotNull ChangeListener2 listener) {
    // ignore
  }

  /**
   * Nothing is registered, so the log never follows repository changes.
   */
  @Override
  public void register(final @NotNull LogState state, final @NotNull RepoConfig repo, boolean notify, boolean track) {
    // ignore
  }

  @Override
  public @Nullable ResolvedEntry resolveEntry(@NotNull GitEnvironment environment, @NotNull EntryLocator entryLocator) {
    // Both resolvers return null, so callers using the default must handle an unresolved entry or
    // ref.
    return null;
  }

  @Override
  public @Nullable ResolvedRef resolveRef(@NotNull GitEnvironment environment, @NotNull RefLocator refLocator) {
    return null;
  }
}
