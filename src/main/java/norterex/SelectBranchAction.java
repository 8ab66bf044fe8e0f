/*
 * Context-menu action that selects its ref through the owning details view.
 */
package norterex;

class SelectBranchAction extends LoggingInit {

	final RefName ref;
	final CommitDetailsView detailsView;

	SelectBranchAction(CommitDetailsView detailsView, String label, RefName ref) {
		super(label);
		this.detailsView = detailsView;
		this.ref = ref;
	}

	@Override
	protected void perform() {
		detailsView.selectRef(ref);
	}
}
