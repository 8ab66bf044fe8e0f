/*
 * Revision selector whose item labels come from the annotate view's formatter.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class RevisionSelector extends ItemSelector {

	final DocumentTab owner;

	RevisionSelector(DocumentTab owner, String label, Composite parent) {
		super(label, parent);
		this.owner = owner;
	}

	@NotNull
	protected String formatRevision(@NotNull Revision revision) {
		String text = owner.owner.formatter.getRevisionTitle(revision);
		return text;
	}

	@Override
	@NotNull
	protected String formatItem(@NotNull Object item) {
		// Items are cast to Revision, so the selector must only hold revisions, as DocumentTab
		// sets them.
		return formatRevision((Revision) item);
	}
}
