/*
 * Dialog option button: selecting it calls the dialog's loadCommit with the commit flag fixed at
 * construction, which records the choice and closes the dialog.
 */
package norterex;

class RevertOptionButton extends LoggingInit {
  
  private final boolean commitChanges;
  final RevertDialog dialog;
  
  RevertOptionButton(RevertDialog dialog, String label, boolean commitChanges) {
    this.dialog = dialog;
    super();
    this.commitChanges = commitChanges;
    setLabel(label);
  }
  
  @Override
  protected void onSelect() {
    dialog.loadCommit(commitChanges);
  }
}
