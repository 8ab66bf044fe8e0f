/*
 * Revert-dialog button for reverting with a commit; it counts as enabled only when the superclass
 * allows it and the commitEnabled flag passed in at construction is true.
 */
package norterex;

class CommitOptionButton extends RevertOptionButton {
  
  final boolean commitEnabled;
  final RevertDialog dialog2;
  
  CommitOptionButton(RevertDialog dialog, String label, boolean commitChanges, boolean commitEnabled) {
    this.dialog2 = dialog;
    this.commitEnabled = commitEnabled;
    super(dialog, label, commitChanges);
  }
  
  @Override
  protected boolean isEnabledFor() {
    return super.isEnabledFor() && commitEnabled;
  }
}
