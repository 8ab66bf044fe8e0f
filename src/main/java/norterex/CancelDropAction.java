/*
 * Menu entry for cancelling a drop. Its run does nothing, so choosing it starts no operation.
 */
package norterex;

class CancelDropAction extends LoggingInit {
	final LogDragDropHandler owner;

	CancelDropAction(LogDragDropHandler owner, String label) {
		super(label);
		this.owner = owner;
	}

	@Override
	protected void run() {
	}
}
