/*
 * Copies one tab-separated row per selected annotated line to the clipboard: short commit name, an
 * "M" flag, author, formatted date, first message line and finally the line text, with rows joined
 * by newlines.
 */
package norterex;

import java.util.List;

class CopyDetailsAction extends LoggingInit {

	final List revisions;
	final AbstractAnnotateView owner;

	CopyDetailsAction(AbstractAnnotateView owner, String title, List revisions) {
		super(title);
		this.revisions = revisions;
		this.owner = owner;
	}

	@Override
	protected void execute() {
		StringBuilder result = new StringBuilder();
		for (Object revision : revisions) {
			// Newlines go only between rows, so the result has no trailing newline.
			if (result.length() > 0) {
				result.append("\n");
			}

			AnnotatedLine line = (AnnotatedLine) revision;
			Revision rev = line.getRevision();
			if (rev == null) {
				// The placeholder keeps the same five columns as a known revision, so the line
				// text stays in the last column.
				result.append("<unknown>\t\t<unknown>\t<unknown>\t<unknown>");
			} else {
				result.append(CommitNames.getShortName((CommitId) rev.getKey()));
				result.append("\t");
				// "M" when the line carries a modification, otherwise an empty column.
				result.append(line.getModification() != null ? "M" : "");
				result.append("\t");
				result.append(rev.getAuthor());
				result.append("\t");
				result.append(owner.dateFormat.format(rev.getDate()));
				result.append("\t");
				result.append(PathUtils.getFirstLine(rev.getMessage()));
			}
			result.append("\t");
			result.append(line.getText());
		}

		Dpi
				.copyToClipboard(result.toString(), owner.getShell().getDisplay());
	}
}
