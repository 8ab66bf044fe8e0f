/*
 * Button action that closes the stash dialog through finish with keepWorkingTree set and keepIndex
 * cleared.
 */
package norterex;

class KeepWorkingTreeAction extends LoggingInit
{
  final StashAllDialog dialog;

  KeepWorkingTreeAction(StashAllDialog dialog, String s)
  {
    super(s);
    this.dialog = dialog;
  }

  @Override
  protected void buttonPressed() {
    this.dialog.finish(false, true);
  }
}
