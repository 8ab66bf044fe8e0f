/*
 * Decides when the Stage command is offered and runs it on the executor. With no single path
 * selected, a submodule status entry becomes a StageTask, and any other status selection is
 * filtered into a ChangeScan and passed straight to stageSelected. A single selected path is
 * instead scanned by a StageActionHandler, which may ask the user through the recursive dialog
 * before calling back into stageSelected. The static sets are shared by isApplicable and the
 * StatusFilter instances built in perform and stageFrom.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class StageActionProvider extends ActionProviderBase
{
  private static final Set excludedCategories = ChangeType.of(new ChangeType[] { ChangeType.ADD });

  private static final Set blockedCategories = ChangeKind.of(ChangeKind.UNTRACKED, ChangeKind.MODIFIED, ChangeKind.DELETED, ChangeKind.UNSTAGED, ChangeKind.STAGED);

  /**
   * This set is blockedCategories combined with MODIFIED; it is used for the filter of a
   * single-path scan.
   */
  private static final Set allowedCategories = ChangeKind.of(blockedCategories, ChangeKind.MODIFIED);
  private static final Set typeFilter = StatusType.of(new StatusType[] { StatusType.CONFLICTED, StatusType.UNMERGED });

  private static final Set pathFilter = PathAction.of(new PathAction[] { PathAction.STAGE });
  final ActionContext context;
  private final HandlerFactory handlerFactory;

  public StageActionProvider(ActionEnvironment env, ActionContext context, HandlerFactory handlerFactory)
  {
    super(env);
    this.context = context;
    this.handlerFactory = handlerFactory;
  }

  @Override
  public boolean isApplicable(@NotNull ActionQuery query) {
    // Any change kind in the set, or a conflicted or unmerged status, is enough to offer staging,
    // whatever the path selection is.
    if ((query.getStatus().hasAnyKind(blockedCategories)) || (query.getStatus().hasAnyStatus(typeFilter)))
    {
      return true;
    }
    if (query.getStatus().hasAnyType(excludedCategories)) {
      return true;
    }
    SelectedEntry entry = query.getStatus().getEntry();
    // A submodule entry is staged through StageTask in perform, so it is offered even without a
    // single selected path.
    if ((entry != null) && (entry.getStatusType() == StatusType.SUBMODULE)) {
      return true;
    }
    SelectedItem item = query.getPathInfo().getSingleItem();
    // No single path and none of the status matches above means there is nothing to stage.
    if (item == null) {
      return false;
    }
    RepoValidity validity = item.getRepoItem().getKind();

    // A null validity counts as valid. Such an item still needs a STAGE path action; any other
    // validity disables the command.
    if ((validity == null) || (validity == RepoValidity.VALID)) {
      return query.getPathInfo().hasAnyPathAction(pathFilter);
    }
    return false;
  }

  @Override
  public void perform(@NotNull ActionQuery query) {
    // A single selected path takes precedence over status entries. It is scanned asynchronously
    // instead of staged directly.
    SelectedItem item = query.getPathInfo().getSingleItem();
    if (item == null) {
      SelectedEntry entry = query.getStatus().getEntry();
      if ((entry != null) && (entry.getStatusType() == StatusType.SUBMODULE)) {
        RepoItem repoItem = entry.getRepoItem();

        TaskHandle handle = new TaskHandle(TaskLabels.getStageLabel());
        this.env.getExecutor().execute(new StageTask(repoItem, this.env.getUi()), handle);
      }
      else {
        // The final two booleans match those in stageFrom, but this filter uses blockedCategories
        // where stageFrom uses allowedCategories.
        ChangeScan scan = ChangeScan.of(query.getStatus(), new StatusFilter(excludedCategories, blockedCategories, typeFilter, true, false));

        stageSelected(scan.getSelection(), this.env);
      }
    } else {
      stageFrom(item.getLabelled(), this.env);
    }
  }

  @Override
  public boolean isAsync() {
    return true;
  }

  private void stageFrom(Labelled labelled, ActionEnvironment env)
  {
    // Runs the handler on the executor without a TaskHandle; the scan result arrives later in
    // StageActionHandler.onResult.
    env.getExecutor().execute(new StageActionHandler(this, new StatusFilter(excludedCategories, allowedCategories, typeFilter, true, false), labelled, this.handlerFactory, env));
  }

  void stageSelected(FileSet files, ActionEnvironment env)
  {
    // Called from perform and from the handler's dialog callback. StageAction receives the files
    // of the chosen FileSet.
    env.getExecutor().execute(new StageAction(files.getFiles()), new TaskHandle("Stage").setOwner(null).setIcon(ActionIcons.stage()));
  }
}
