/*
 * Refreshable that queues itself with ApplicationThread.asyncExec and, when run, updates the
 * tree's view unless the tree is disposed.
 */
package norterex;

class RefreshTask implements Runnable, Refreshable {
	final RepositoryTree tree;
	
	RefreshTask(RepositoryTree tree) {
		this.tree = tree;
	}	
	
	@Override
	public void schedule() {
		ApplicationThread.asyncExec(this);
	}

	@Override
	public void run() {
		if (tree.isDisposed()) {
			return;
		}
		tree.updateView();
	}
}
