/*
 * Revert for a single selected repository item. revertSelection checks blocking operations and
 * access, then opens a RevertDialog whose commit option is enabled only when isUnmanaged holds.
 * RevertFlowCallback submits the chosen revert afterwards. The static checkRevertInProgress is
 * separate: it shows a message and returns true while the repository is in the REVERTING state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevertFlow extends SelectionFlow
{
  private final RevertContextFactory contextFactory;
  private final LogEntry revertOptions;
  final RepoContext repoContext;
  final Settings settings;
  /**
   * Holds the ViewContext passed to RevertDialog for sizing; jobs and dialogs here use
   * flowServices.
   */
  private final ViewContext services;

  public static boolean checkRevertInProgress(@NotNull RepoRoot repo, @NotNull Services services)
  {
    if (repo.getLayout() != RepositoryState2.REVERTING) {
      return false;
    }
    UiContext ui = services.getUiContext();
    MessageDialogs.show("sgRevertInProgress",
          RevertTitles.title(),
          "There is currently a Revert in progress.",
          "You have to finish the Revert before you can continue. To finish the Revert use Commit, to abort use Discard.",
          false, ui);
    return true;
  }

  public RevertFlow(
        ItemSelectionModel selectRef,
        RevertContextFactory contextFactory,
        LogEntry revertOptions,
        RepoContext repoContext,
        @NotNull Settings settings,
        Services services,
        ViewContext viewContext)
  {
    super(selectRef, services);

    this.contextFactory = contextFactory;
    this.repoContext = repoContext;
    this.settings = settings;
    this.services = viewContext;
    this.revertOptions = revertOptions;

    updateEnabled();
  }

  @Override
  protected boolean hasSelection(@NotNull ItemSelectionModel selectRef)
  {
    // A selection counts only when getSingleItem yields an item.
    return selectRef.getSingleItem() != null;
  }

  @Override
  protected void revertSelection(@NotNull ItemSelectionModel selectRef)
  {
    ScannedRepo repo = Assertions.assertNotNull(selectRef.getSingleItem());

    // Only checked-out repositories go through the blocking check; the access check below applies
    // to all.
    if (repo.isCheckedOut() && OperationGuard.isBlocked(repo, RevertTitles.title(), false, true, repoContext, settings, flowServices))
      return;

    final UiContext ui = flowServices.getUiContext();
    boolean permitted = Access.isPermitted(repo, RevertTitles.title(), flowServices.getUiContext());
    if (!permitted)
      return;

    boolean commitEnabled = GitFlowConfig.isUnmanaged(repo);
    // The context factory is asked for a fresh RevertContext on each invocation.
    RevertDialog dialog = new RevertDialog(repo, commitEnabled, revertOptions, flowServices, services, contextFactory.createContext(repo).getContext(), ui);
    dialog.show(new RevertFlowCallback(this, dialog, repo));
  }
}
