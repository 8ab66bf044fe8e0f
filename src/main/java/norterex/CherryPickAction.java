package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class CherryPickAction extends DropAction {
	final List commits;
	final RefName ref;
	final LogDragDropHandler owner;

	CherryPickAction(LogDragDropHandler owner, String id, String title, GitEnvironment settings, DropService dropService, List aCommits, RefName aSameTipBranchRef) {
		super(id, title, settings, dropService);

		this.owner = owner;
		commits = aCommits;
		ref = aSameTipBranchRef;
	}

	@Override
	@NotNull
	protected GitOperation createOperation(@NotNull GitEnvironment environment, @NotNull UiContext ui) {
		// The commits are handed over in ascending sequence order (oldest first, as git applies
		// them), whatever order they were dragged in. Each one contributes its commit data to the operation.
		List sortedCommits = ListUtil.sorted(commits, new Comparator<Commit>() {
			@Override
			public int compare(Commit o1, Commit o2) {
				// ascending by sequence
				return Long.compare(o1.getSequence(), o2.getSequence());
			}
		});

		List original = new ArrayList();

		for (Iterator it = sortedCommits.iterator(); it.hasNext();) {
			Commit commit = (Commit) it.next();
			original.add(commit.getCommitData());
		}

		// The ref is passed even when null, in which case no same-tip branch was found and only
		// the commit data is used.
		return new CherryPickOperation(environment, original, true, false, ref, owner.settings, owner.commandFactory, owner.viewContext, owner.nodeContext, ui);
	}

}
