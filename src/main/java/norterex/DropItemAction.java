/*
 * Menu entry that executes its drop item when chosen. The handler sets its label and enabled state
 * from that item.
 */
package norterex;

class DropItemAction extends LoggingInit {
	final DropItem item;
	final LogDragDropHandler owner;

	DropItemAction(LogDragDropHandler owner, DropItem anItem) {
		this.owner = owner;
		item = anItem;
	}

	@Override
	protected void run() {
		item.execute();
	}
}
