/*
 * Confirmation callback that turns off the owner's revert warning for later takes and then runs
 * the pending take.
 */
package norterex;

class RevertAcceptCallback extends Callback {

  final Runnable continuation;
  final TakeBlockListener owner;

  RevertAcceptCallback(TakeBlockListener owner, Runnable continuation) {

    this.owner = owner;
    this.continuation = continuation;
  }

  /**
   * @see Callback#onConfirmed()
   */

  @Override
  protected void onConfirmed() {

    owner.revertWarningEnabled = false;

    continuation.run();
  }
}
