package norterex;

/**
 * What a {@link ConfirmWithOptionDialog} does with the answer: {@link #onConfirm()} for its
 * confirming button, {@link #onCancel()} for its other option. Closing the dialog calls neither.
 */
abstract class ConfirmCallback {
  protected abstract void onConfirm();

  protected abstract void onCancel();
}
