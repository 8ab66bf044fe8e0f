/*
 * Mirrors the start and end of busy work into the owner's busy flag, its status label and the
 * selection handler, and may only be called on the UI thread. Each call returns early when the
 * flag already matches, so a repeated start or end does nothing.
 */
package norterex;

class BusyCallback implements BusyListener {

    final ModelOwner owner;
    final SelectionHandler callback;

    BusyCallback(ModelOwner owner, SelectionHandler callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        ApplicationThread.assertUiThread();
        if (owner.busyState.isBusy()) return;
        // A disposed shell leaves the busy flag, label and handler untouched.
        if (owner.getShell().isDisposed()) {
            return;
        }
        owner.busyState.setBusy(true);
        owner.statusLabel.setText("Please wait");
        callback.setBusy(true);
    }

    @Override
    public void onEnd() {
        ApplicationThread.assertUiThread();
        if (!owner.busyState.isBusy()) {
            return;
        }
        // The label is cleared before the disposal check, so it is cleared even when the shell is
        // gone.
        owner.statusLabel.clear();
        if (owner.getShell().isDisposed()) {
            return;
        }
        owner.busyState.setBusy(false);
        callback.setBusy(false);
    }
}
