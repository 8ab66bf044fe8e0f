/*
 * Turns the owner's highlight state on when its tab pane is activated and off when it is
 * deactivated. Each callback checks it runs on the application thread and does nothing once the
 * owner is disposed.
 */
package norterex;

class AnnotateVisibilityListener implements TabVisibilityListener {

	final AbstractAnnotateView owner;

	AnnotateVisibilityListener(AbstractAnnotateView owner) {
		this.owner = owner;
	}

	@Override
	public void onActivate() {
		ApplicationThread.checkThread();

		if (owner.isDisposed()) {
			return;
		}

		owner.highlightState.setActive(true);
	}

	@Override
	public void onDeactivate() {
		ApplicationThread.checkThread();

		if (owner.isDisposed()) {
			return;
		}

		owner.highlightState.setActive(false);
	}
}
