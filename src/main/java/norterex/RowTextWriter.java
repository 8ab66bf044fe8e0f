/*
 * Writes a commit row's text into a MessageSink. An optional step prefix comes first, then either
 * the change target's display text or the commit message with its marker and filter highlights.
 * table.hasRefs decides whether the working tree node or the head node is bold. Nothing is written
 * while the table has no layout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RowTextWriter implements RowTextProvider
{
	final LogGraphTable table;
	final MessageHighlighter tooltipCache;

	RowTextWriter(LogGraphTable table, MessageHighlighter tooltipCache)
	{
		this.table = table;
		this.tooltipCache = tooltipCache;
	}

	@Override
	public boolean isLazy()
	{
		return false;
	}

	public void appendRowText(@NotNull Commit row, boolean collapsed, @NotNull MessageSink output)
	{
		final CommitGraphLayout layout = (CommitGraphLayout) table.getLayout();
		if (layout == null)
			return;

		final StepInfo stepInfo = row.getStepInfo();
		if (stepInfo != null)
		{
			final StringBuilder stepLabel = new StringBuilder();
			stepLabel.append("[");

			final TextStyle action;
			final StepState actionkind = stepInfo.getState();
			if (actionkind == StepState.todo)
			{
				stepLabel.append("todo");
				action = DisplayWrapper.todoStyle;
			}
			else
			{
				Assertions.assertTrue(actionkind == StepState.done);
				stepLabel.append("done");
				action = DisplayWrapper.doneStyle;
			}

			final Integer stepNr = stepInfo.getCount();
			if (stepNr != null)
			{
				stepLabel.append(" ");
				if (stepNr > 0)
				{
					stepLabel.append("+");
				}
				stepLabel.append(stepNr);
			}
			stepLabel.append("] ");
			output.append(stepLabel.toString(), action);
		}
		if (row.getChangeTarget() != null)
		{
			// Change-target rows are bold only when some row in the table has a change target.
			if (LogGraphTable.showWorkingTreeInBold && table.hasRefs)
			{
				output.setBold(true);
			}
			output.append(row.getDisplayText());
		}
		else
		{
			// Commit rows are bold only when no row has a change target and the group's top row is
			// complete.
			if (GraphTableBase.showHeadInBold && ((Commit) row.getGroup().getTopRow()).isComplete() && !table.hasRefs)
			{
				output.setBold(true);
			}

			// The step prefix shows only for non-negative steps, when
			// debug.showFilterProcessingStep is on; that setting defaults to whether this is a
			// debug build.
			final boolean showFilterProcessingStep = Defaults.getBoolean("debug.showFilterProcessingStep",
				BuildFlags.isDebug());
			if (showFilterProcessingStep)
			{
				final int step = row.getFilterStep();
				if (step >= 0)
				{
					output.append("[" + step + "] ");
				}
			}

			RowDecorations.appendMarker(output, row.getMarker() != null);

			MessageHighlighter.appendMessage(row.getMessage(), tooltipCache.getHighlights(layout.getFilter()), output);
		}
	}

	@Override
	public void appendRowText(@NotNull Object row, boolean collapsed, @NotNull MessageSink output)
	{
		appendRowText((Commit) row, collapsed, output);
	}
}
