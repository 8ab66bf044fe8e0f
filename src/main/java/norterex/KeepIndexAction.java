/*
 * Button action that closes the stash dialog through finish with keepIndex set and keepWorkingTree
 * cleared.
 */
package norterex;

class KeepIndexAction extends LoggingInit
{
  final StashAllDialog dialog;

  KeepIndexAction(StashAllDialog dialog, String s)
  {
    super(s);
    this.dialog = dialog;
  }

  @Override
  protected void buttonPressed() {
    this.dialog.finish(true, false);
  }
}
