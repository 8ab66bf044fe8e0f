package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A file or directory selected in a tree of a repository's files, with what the actions may do
 * with it ({@link PathAction#STAGE}, {@link PathAction#UNSTAGE}).
 */
public final class SelectedItem {
  private final RepoPathItem item;
  private final Set<PathAction> pathActions;

  public SelectedItem(@NotNull RepoPathItem item, @NotNull Set<PathAction> pathActions) {
    this.item = item;
    this.pathActions = pathActions;
  }

  /** The repository the item belongs to. */
  @NotNull
  public RepoRoot getRepoItem() {
    return item.getRepo();
  }

  @NotNull
  public Labelled getLabelled() {
    return item;
  }

  @NotNull
  public Set<PathAction> getPathActions() {
    return pathActions;
  }
}
