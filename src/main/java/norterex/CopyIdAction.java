/*
 * Copies the commit id of each selected line's revision to the clipboard, one per line, writing
 * "<unknown>" for lines without a revision.
 */
package norterex;

import java.util.List;

class CopyIdAction extends LoggingInit {

	final List revisions;
	final AbstractAnnotateView owner;

	CopyIdAction(AbstractAnnotateView owner, String title, List revisions) {
		super(title);
		this.revisions = revisions;
		this.owner = owner;
	}

	@Override
	protected void execute() {
		StringBuilder result = new StringBuilder();
		for (Object revision : revisions) {
			if (result.length() > 0) {
				result.append("\n");
			}

			Revision rev = ((AnnotatedLine) revision).getRevision();
			// Uses the full id from getId rather than the short name shown elsewhere.
			result.append(rev != null ? ((CommitId) rev.getKey()).getId() : "<unknown>");
		}

		Dpi
				.copyToClipboard(result.toString(), owner.getShell().getDisplay());
	}
}
