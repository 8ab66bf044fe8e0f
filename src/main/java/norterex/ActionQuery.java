package norterex;

import java.util.List;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * The selection an action is asked about: the selected status entries and the selected paths.
 */
public final class ActionQuery {
  private final StatusSelection status;
  private final PathInfo pathInfo;

  /** The query for one selected file or directory that allows the action. */
  @NotNull
  public static ActionQuery forItem(@NotNull Labelled item, @NotNull PathAction action) {
    final GitEnvironment environment = item.getEnvironment();
    final RepoRoot root = environment instanceof RepoRoot ? (RepoRoot) environment : RepoRoot.ofPath(environment.getPath(), FS.DETECTED);
    return new ActionQuery(new StatusSelection(List.of()),
                           new PathInfo(List.of(new SelectedItem(new RepoPathItem(root, item.getPath()), PathAction.of(new PathAction[] {action})))));
  }

  public ActionQuery(@NotNull StatusSelection status, @NotNull PathInfo pathInfo) {
    this.status = status;
    this.pathInfo = pathInfo;
  }

  @NotNull
  public StatusSelection getStatus() {
    return status;
  }

  @NotNull
  public PathInfo getPathInfo() {
    return pathInfo;
  }
}
