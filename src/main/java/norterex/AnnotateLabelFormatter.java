/*
 * Formats revisions by the short name of their commit id key, holding a reference to the owning
 * annotate view.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

class AnnotateLabelFormatter extends AnnotationFormatter {

	final AbstractAnnotateView owner;

	AnnotateLabelFormatter(AbstractAnnotateView owner, DateFormat dateFormat, boolean detailed, RepoPath repoPath) {
		super(dateFormat, detailed, repoPath);
		this.owner = owner;
	}

	@Override
	public String getRevisionText(@NotNull Revision revision) {
		// Assumes every revision's key is a CommitId.
		return CommitNames.getShortName((CommitId) revision.getKey());
	}
}
