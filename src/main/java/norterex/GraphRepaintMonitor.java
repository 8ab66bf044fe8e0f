/*
 * Tracks selection and paint timing for the commit graph table. computeSelection replaces the base
 * selection with the rows that match highlighted refs, or, when no refs are highlighted, with the
 * default row chosen by LogGraphTable.chooseDefaultSelection. expandedFlag carries the
 * multi-selection state from one call to the next. onPaint times each repaint, keeps the last ten
 * durations in a ring, and sends a summary line to both the debug log and the statistics logger.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class GraphRepaintMonitor extends GraphTableControl
{
	final LogGraphTable graphTable;
	final GraphRenderer graphElements;

	private boolean expandedFlag;
	private int repaintCount;
	private final int[] repaintTimes = new int[10];

	GraphRepaintMonitor(LogGraphTable graphTable, Composite parent, TableModel model,
		GraphRenderer graphElements)
	{
		super(parent, model);
		this.graphTable = graphTable;
		this.graphElements = graphElements;
	}

	@Override
	protected Pair2 computeSelection(@NotNull List allRows, @NotNull List filteredRows)
	{
		final CommitGraphLayout layout = (CommitGraphLayout) graphTable.getLayout();
		final boolean isMulti = layout != null && layout.isMultiSelection();

		// Read before super.computeSelection, so the default choice sees the rows that were
		// selected before this update.
		final Set wasSelected = getSelectedRows();
		final Pair2 selection = super.computeSelection(allRows, filteredRows);
		final Set rows = new HashSet();
		boolean workingDir = false;
		if (graphTable.highlightedRefs.size() > 0)
		{
			for (RevelationBase revelation : (Set<RevelationBase>) graphTable.highlightedRefs)
			{
				if (revelation instanceof CommitRevelation)
				{
					final CommitId commitId = ((CommitRevelation) revelation).getCommit();
					// Every row with the highlighted commit id is added, not only the first.
					for (Commit commit : (List<Commit>) allRows)
					{
						if (Objects.equals(commit.getCommitId(), commitId))
						{
							rows.add(commit);
							workingDir = true;
						}
					}
				}
				else if (revelation instanceof WorkingTreeRevelation)
				{
					final WorkingTreeRevelation revelationBase = (WorkingTreeRevelation) revelation;
					// Only the first row that carries a change target is added, and the flag
					// becomes true only if the revelation is explicit.
					for (Commit commit : (List<Commit>) allRows)
					{
						if (commit.getChangeTarget() != null)
						{
							rows.add(commit);
							workingDir |= revelationBase.isExplicit();
							break;
						}
					}
				}
			}
		}
		else
		{
			final Pair2 select = graphTable.chooseDefaultSelection(
				filteredRows, wasSelected, expandedFlag, allRows, isMulti);
			if (select != null)
			{
				rows.add((Commit) select.getFirst());
				workingDir = (Boolean) select.getSecond();
			}
		}
		// Stored after use, so the next call passes this call's multi-selection state as the
		// previous one.
		expandedFlag = isMulti;

		// When nothing was found, the base class's selection stands.
		return rows.size() > 0 ? new Pair2(rows, workingDir) : selection;
	}

	@Override
	protected void onPaint(Event event)
	{
		// Reset before painting, so the element count covers this repaint only.
		graphElements.resetElementCount();
		final long start = Clock.now();
		super.onPaint(event);
		final int duration = (int) (Clock.now() - start);

		// Incremented before indexing, so the first paint lands in slot 1. The average divides by
		// the number of filled slots: after 3 paints it is the sum of slots 1 to 3 over 3, and
		// from the tenth paint on it is the sum over all 10.
		repaintCount++;
		repaintTimes[repaintCount % repaintTimes.length] = duration;
		int timeSum = IntStream.of(repaintTimes).sum();

		final int avgPaintTime = timeSum / Math.min(repaintCount, repaintTimes.length);
		final int elasmCount = graphElements.getElementCount();
		final String message = "Graph repaint #" + repaintCount + " took " + duration + "ms (" + avgPaintTime
			+ "ms average), " + elasmCount + " graphical elements";
		LogGraphTable.log.debug(message);
		graphTable.statLogger.logStat(message);
	}
}
