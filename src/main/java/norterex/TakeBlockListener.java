/*
 * Decides whether a take-block action runs, and asks for confirmation before index lines are
 * applied to the working tree while the revert warning is on.
 */
package norterex;

public abstract class TakeBlockListener implements BlockListener {

  private final UiContext      uiContext;

  boolean               revertWarningEnabled;

  protected abstract boolean isApplicable();

  protected abstract boolean isTakeBlockDisabled();

  protected abstract RepoPath getFilePath();

  protected TakeBlockListener(UiContext uiContext) {

    this.uiContext = uiContext;
  }

  /**
   * @see BlockListener#beforeTakeBlock(boolean, Runnable)
   */

  @Override
  public void beforeTakeBlock(boolean rightLineDeltas, Runnable takeBlock) {

    // When taking is disabled, only right-line takes run and others are dropped. When taking is
    // allowed but the listener is not applicable, no take runs.
    if (isTakeBlockDisabled()) {
      if (!rightLineDeltas)
        return;
      takeBlock.run();
      return;
    }

    if (!isApplicable())
      return;

    if (!rightLineDeltas) {
      takeBlock.run();
      return;
    }

    // The flag starts false, enableRevertWarning sets it, and a confirmed dialog clears it through
    // RevertAcceptCallback.
    if (!revertWarningEnabled) {
      takeBlock.run();
      return;
    }

    String title = "Revert Working Tree File";
    String details = "You are about to apply lines from the Index to the working tree file '" + PathUtils2.toDisplayString(getFilePath()) + "'. " + "The modifications will be saved immediately.";

    ConfirmDialog form = new ConfirmDialog("sgLocalChangesFormTakeBlockListenerRevertWorkingTreeFile", title, "Do you really want to revert changes in the working tree file?", details, "Revert", false, uiContext);
    // The take runs only if the user confirms; cancelling drops it.
    form.show(new RevertAcceptCallback(this, takeBlock));
  }

  public void enableRevertWarning() {

    revertWarningEnabled = true;
  }
}
