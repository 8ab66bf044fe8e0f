/*
 * Reveals a commit in the graph. A row already loaded in the table is selected directly, and any
 * other commit with an id is handed to the RevelationListener as a revelation.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class GraphSelectionListener implements RowRevealHandler
{
	final LogGraphTable graphTable;
	final HitTester graph;
	final RevelationListener revealer;

	GraphSelectionListener(LogGraphTable graphTable, HitTester graph, RevelationListener revealer)
	{
		this.graphTable = graphTable;
		this.graph = graph;
		this.revealer = revealer;
	}

	public boolean canReveal(Commit row)
	{
		return true;
	}

	public void reveal(Commit match, boolean selected)
	{
		final List rows = graph.getRows();
		// Rows are matched by identity, not by equals.
		for (Commit row : (List<Commit>) rows)
		{
			if (match == row)
			{
				List selectedCommits = new ArrayList();
				selectedCommits.add(row);
				// When extending, the focused row stays selected alongside the match.
				if (selected)
				{
					Commit previous = (Commit) graph.getFocusedRow();
					if (previous != null)
						selectedCommits.add(previous);
				}
				graph.setSelection(true, selectedCommits);
				return;
			}
		}

		final CommitId commitId = match.getCommitId();
		if (revealer != null && commitId != null)
		{
			// Uses PRESERVE when extending the selection and SET otherwise; nothing happens
			// without a listener or a commit id.
			revealer.onRevelation(new Revelation(commitId, null, selected
				? SelectionMode.PRESERVE : SelectionMode.SET));
		}
	}

	@Override
	public void reveal(TableRow match, boolean selected)
	{
		reveal((Commit) match, selected);
	}

	@Override
	public boolean canReveal(TableRow row)
	{
		return canReveal((Commit) row);
	}
}
