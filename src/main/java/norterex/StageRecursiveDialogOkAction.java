/*
 * Runs when the recursive dialog is confirmed. If "Don't show again" was ticked, it stores the
 * settings flag, so later show calls skip the dialog. It then hands the dialog's selection to the
 * callback.
 */
package norterex;

class StageRecursiveDialogOkAction
  extends Callback
{
  final StageRecursiveDialog dialog;
  final RepositoryRef settings;
  final String key;
  final SelectionConsumer callback;

  StageRecursiveDialogOkAction(StageRecursiveDialog dialog, RepositoryRef settings, String key, SelectionConsumer callback)
  {
    this.dialog = dialog;
    this.settings = settings;
    this.key = key;
    this.callback = callback;
  }

  @Override
  protected void runAction() {
    if (this.dialog.dontShowAgainSelected) {
      this.settings.setFlag(this.key, true);
    }
    this.callback.consume(this.dialog.selection);
  }
}
