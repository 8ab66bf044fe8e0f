/*
 * Decides when the Unstage command is offered and runs it. Both paths in perform use one
 * StatusFilter built from the tracked change types. Without a single selected path, the filtered
 * status selection is unstaged at once. A single path is scanned first by an UnstageActionHandler,
 * which may ask the user before calling back into unstageSelected.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class UnstageActionProvider extends ActionProviderBase
{
  private static final Set trackedCategories = ChangeType.of(ChangeType.MODIFY, ChangeType.DELETE, ChangeType.COPY, ChangeType.RENAME);

  private static final Set allowedCategories = PathAction.of(new PathAction[] { PathAction.UNSTAGE });
  final ActionContext context;
  private final HandlerFactory handlerFactory;

  public UnstageActionProvider(ActionEnvironment env, ActionContext context, HandlerFactory handlerFactory)
  {
    super(env);
    this.context = context;
    this.handlerFactory = handlerFactory;
  }

  @Override
  public boolean isApplicable(@NotNull ActionQuery query)
  {
    // A status with a modify, delete, copy or rename change is enough, whatever the path selection
    // is.
    if (query.getStatus().hasAnyType(trackedCategories)) {
      return true;
    }

    PathInfo pathInfo = query.getPathInfo();
    // Example: one path offering only UNSTAGE qualifies, while one offering STAGE and UNSTAGE does
    // not, and neither does a selection of several paths.
    return (pathInfo.hasAnyPathAction(allowedCategories)) && (pathInfo.isSingle()) && (pathInfo.hasOnlyPathActions(Collections.singleton(PathAction.UNSTAGE)));
  }

  @Override
  public void perform(@NotNull ActionQuery query)
  {
    StatusFilter filter = new StatusFilter(trackedCategories, null, null, false, false);

    SelectedItem item = query.getPathInfo().getSingleItem();
    // A single selected path wins over status entries and triggers an asynchronous scan.
    if (item == null)
      unstageSelected(ChangeScan.of(query.getStatus(), filter).getSelection(), this.env);
    else
      unstageFrom(item.getLabelled(), filter, this.env);
  }

  @Override
  public boolean isAsync()
  {
    return true;
  }

  private void unstageFrom(Labelled labelled, StatusFilter filter, ActionEnvironment env)
  {
    env.getExecutor().execute(new UnstageActionHandler(this, filter, labelled, this.handlerFactory, env));
  }

  void unstageSelected(FileSet files, ActionEnvironment env)
  {
    // Unlike stageSelected, no icon is set on the task handle.
    env.getExecutor().execute(new UnstageAction(files.getFiles()), new TaskHandle("Unstage").setOwner(null));
  }
}
