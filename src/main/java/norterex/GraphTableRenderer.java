/*
 * Paints commit rows in the graph table and builds their tooltips. paintRow records the row index
 * so that paintLabel can pass the row above to the log columns. The columns take the right end of
 * the row, and the message text is painted in the width that remains. paintLabel records which
 * rows' text overflowed, and buildTooltip adds the full text only for those rows, and only when no
 * default or cell tooltip applies. The overloads taking GraphRow, TreeRow or TableRow cast to
 * Commit and delegate.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphTableRenderer extends AbstractGraphRenderer
{
	/**
	 * Rows whose message text was wider than its space when they were last painted.
	 */
	private final Set truncatedRows = new HashSet();
	/** The index of the row being painted, for the columns to compare with the row above. */
	private int rowIndex;

	final LogGraphTable graphTable;
	final RowTextPainter rowTextPainter;
	final RowTextProvider rowTextWriter;

	GraphTableRenderer(LogGraphTable graphTable, GraphRowModel model, RefElementProvider refElementModel,
		LogRefModel refHider, RowTextPainter rowTextPainter, RowTextProvider rowTextWriter)
	{
		super(model, refElementModel, refHider);

		this.graphTable = graphTable;
		this.rowTextPainter = rowTextPainter;
		this.rowTextWriter = rowTextWriter;
	}

	@Override
	protected @NotNull RowPaintResult paintRow(@NotNull PaintContext p, int index, boolean selected, GC gc,
		Display display, Event event)
	{
		// Updated on every row paint. paintLabel adds the row if its text overflowed and
		// removes it otherwise, and buildTooltip reads the set to add the full text.
		rowIndex = index;

		RowPaintResult rect = super.paintRow(p, index, selected, gc, display, event);
		return rect;
	}

	protected void paintLabel(Commit commit, int x, int y, int maxWidth, int lineHeight, GC gc, Color dimColor,
		Color normalColor, Display display, IconSet iconSet, IconHandle mainIcon, Event event)
	{
		// The shown columns (author, date, ...) take the right end of the row; the text the rest.
		if (graphTable.columns != null)
		{
			final List rows = getModel().getRows();
			// The row above is passed only for an index from 1 to the row count; the first row
			// gets null.
			final Commit previous = rowIndex > 0 && rowIndex <= rows.size() ? (Commit) rows.get(rowIndex - 1) : null;
			// columns.paint gets the right edge x + maxWidth and returns the width it used; for
			// example, maxWidth 400 with 150 used leaves 250 for the text, and the result never
			// drops below 0.
			maxWidth = Math.max(0, maxWidth - graphTable.columns.paint(commit, previous, x + maxWidth, y, y + lineHeight, gc, gc.getBackground(), display, event));
		}
		gc.setForeground(!commit.isDimmed() ? normalColor : dimColor);

		// Removing the row when its text fits matters: a row truncated at a narrower width must
		// lose its tooltip text once it fits.
		if (rowTextPainter.paintText(commit, x, y, maxWidth, true, event) > maxWidth)
		{
			truncatedRows.add(commit);
		}
		else
		{
			truncatedRows.remove(commit);
		}
	}

	@Nullable
	protected List getParentIds(Commit commit)
	{
		// Parent ids are given only when showing is set and the commit has an id; otherwise the
		// result is null.
		return graphTable.showing && commit.getCommitId() != null
			? Pair3.toFirstIds(commit.getParentPairs()) : null;
	}

	@Override
	public @NotNull ColorScheme getColorScheme()
	{
		GraphColoring coloring = graphTable.getColoring();
		return coloring;
	}

	public void appendTooltip(Commit node, StringBuilder buffer)
	{
		super.appendTooltip(node, buffer);

		final MessageBuffer collector = new MessageBuffer();
		// The row text is written uncollapsed into a MessageBuffer and then appended as plain
		// text.
		rowTextWriter.appendRowText(node, false, collector);
		buffer.append(collector.getText());
	}

	protected void buildTooltip(@NotNull Commit row, int innerWidth, @NotNull MessageSink output, HoverEvent event)
	{
		final int outputWidthBefore = output.length();
		appendDefaultTooltip(row, innerWidth, output, event);
		// A default or cell tooltip takes priority, so in that case neither the row text nor the
		// details are added.
		if (output.length() > outputWidthBefore || hasCellTooltip(row, innerWidth))
		{
			return;
		}

		if (truncatedRows.contains(row))
		{
			rowTextWriter.appendRowText(row, false, output);
		}

		appendRowDetails(row, output);
	}

	@Override
	public void appendTooltip(GraphRow node, StringBuilder buffer)
	{
		appendTooltip((Commit) node, buffer);
	}

	@Override
	protected void buildTooltip(@NotNull GraphRow row, int innerWidth, @NotNull MessageSink output, HoverEvent event)
	{
		buildTooltip((Commit) row, innerWidth, output, event);
	}

	@Override
	@Nullable
	protected List getParentIds(GraphRow commit)
	{
		return getParentIds((Commit) commit);
	}

	@Override
	protected void paintLabel(GraphRow commit, int x, int y, int maxWidth, int lineHeight, GC gc, Color dimColor,
		Color normalColor, Display display, IconSet iconSet, IconHandle mainIcon, Event event)
	{
		paintLabel((Commit) commit, x, y, maxWidth, lineHeight, gc, dimColor, normalColor, display, iconSet, mainIcon,
			event);
	}

	@Override
	protected void buildTooltip(@NotNull TreeRow row, int innerWidth, @NotNull MessageSink output, HoverEvent event)
	{
		buildTooltip((Commit) row, innerWidth, output, event);
	}

	@Override
	public void appendTooltip(TableRow node, StringBuilder buffer)
	{
		appendTooltip((Commit) node, buffer);
	}

	@Override
	protected void buildTooltip(@NotNull TableRow row, int innerWidth, @NotNull MessageSink output, HoverEvent event)
	{
		buildTooltip((Commit) row, innerWidth, output, event);
	}
}
