/*
 * Hosts the commit log graph. It picks and persists the coloring, builds the graph table with its
 * renderer, text writer, repaint monitor and search helper, and keeps the current GraphSelection,
 * notifying listeners when it changes. updateSelection derives hasRefs and the selection from each
 * new row list and layout. The repaint monitor asks chooseDefaultSelection which row to select
 * when no refs are highlighted. The package fields showing, hasRefs, highlightedRefs and columns
 * are read by the renderer, the text writer and the monitor.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogGraphTable extends GraphTableBase implements LogGraphView
{
	static final Logger2 log = LogFactory.getLogger("norterex.statistics.loggraphtable");

	final boolean showing;

	/**
	 * Read once when the class initializes, so later changes to the property do not reach this
	 * flag.
	 */
	static final boolean showWorkingTreeInBold = new @QPropDescB(key = "log.graph.showWorkingTreeInBold", def = true, desc = "Defines whether in the Log the Working Tree (or Index) node is shown in bold.") ShowWorkingTreeInBoldProp().getValue();
	/**
	 * Kept as a descriptor and read on each chooseDefaultSelection call, matching needsRestart =
	 * false.
	 */
	private static final PropDescBase workingTreeAutoSelection = new @QPropDescB(key = "log.graph.workingTreeAutoSelection", def = true, needsRestart = false, desc = "Defines whether the Working Tree, Index or HEAD node should be auto-selected in certain cases.") WorkingTreeAutoSelectionProp();

	private final ChangeNotifier selectionListeners = new ChangeNotifier();
	private final GraphColoring defaultColoring;
	private final GraphColoring varyingColoring;
	private final LogRefModel refModel;
	private final CommitFilterModel refProvider;
	private final GitRepository repository;
	private final GraphController graphController;
	final StatisticsLogger statLogger;

	private GraphSelection selection = GraphSelection.EMPTY;
	private final PreferenceStore settings;
	private boolean expanded;
	private TableSearchHelper searchHelper;

	boolean hasRefs;
	/**
	 * Replaced as a whole by setHighlightedRefs. The repaint monitor reads it at its next
	 * selection update, and a non-empty set overrides the default choice.
	 */
	Set highlightedRefs = Collections.emptySet();
	/** The columns painted right of each row's message; none when null. */
	@Nullable
	LogColumns columns;

	public LogGraphTable(
		boolean showing, @NotNull GitRepository repository, @NotNull CommitFilterModel refProvider, @NotNull LogRefModel refModel,
		@NotNull GraphColoring defaultColoring, @NotNull GraphColoring varyingColoring, @NotNull PreferenceStore settings,
		@NotNull StatisticsLogger statLogger)
	{
		// Any setting other than "varying", including a missing one, starts with the default
		// coloring.
		super(showing, settings,
			"varying".equals(settings.getString("log.graph.coloring", "default")) ? varyingColoring : defaultColoring);

		this.showing = showing;
		this.repository = repository;
		this.refProvider = refProvider;
		this.statLogger = statLogger;
		graphController = new GraphController(repository, "log.git", settings);
		this.settings = settings;
		this.refModel = refModel;
		this.defaultColoring = defaultColoring;
		this.varyingColoring = varyingColoring;

		registerController(graphController);
	}

	@Override
	@NotNull
	public List getSelectedItems()
	{
		return selection.getCommits();
	}

	protected void updateSelection(@NotNull List columnValues, @Nullable CommitGraphLayout layout)
	{
		// True when any row carries a change target; RowTextWriter uses it to decide which node is
		// bold.
		hasRefs = false;

		for (Commit commit : (List<Commit>) columnValues)
		{
			if (commit.getChangeTarget() != null)
			{
				hasRefs = true;
			}
		}
		final CommitId selectedCommit = layout != null ? layout.getLayoutSettings().getSelectedCommit() : null;
		// The selection is rebuilt only when the layout's selected commit differs from the current
		// primary. With no layout, a selection whose primary is non-null becomes empty.
		if (!Objects.equals(selection.getPrimary(), selectedCommit))
		{
			selection = new GraphSelection(selectedCommit,
				selectedCommit != null ? Collections.singletonList(selectedCommit) : Collections.emptyList());
		}
	}

	@Override
	protected List orderRows(@NotNull List columnValues)
	{
		final CommitGraphLayout layout = (CommitGraphLayout) getLayout();
		// Without a layout the table gets no rows.
		return layout == null ? Collections.emptyList() : RowSorter.sort(columnValues, layout.getLayoutSettings().getRowOrder());
	}

	@Override
	protected HitTester createGraphTable(GraphRowModel model, Composite parent, RevelationListener changeNavigator,
		HighlightModel highlightModel)
	{
		// Returns null for a row without a commit id, when there is no layout, or when the commit
		// has no refs. hasHead is true if any of its refs is a head.
		final RefElementProvider refElementModel = row ->
		{
			final Commit commit = (Commit) row;
			final CommitId commitHash = commit.getCommitId();
			if (commitHash == null)
				return null;

			final CommitGraphLayout layoutModel = (CommitGraphLayout) getLayout();
			if (layoutModel == null)
				return null;

			final List refs = refProvider.getRefs(layoutModel.forRepository(), commitHash);
			if (refs.isEmpty())
				return null;

			boolean hasHead = false;
			for (RefEntry osCommitRef : (List<RefEntry>) refs)
			{
				hasHead |= osCommitRef.isHead();
			}

			return new RefElement(refs, hasHead, repository);
		};

		final MessageHighlighter tooltipCache = new MessageHighlighter();
		final RowTextProvider rowTextWriter = new RowTextWriter(this, tooltipCache);
		final RowTextPainter rowTextPainter = new RowTextPainter(rowTextWriter);
		final GraphRenderer renderer = new GraphTableRenderer(this, model, refElementModel, refModel, rowTextPainter,
			rowTextWriter);

		final List nodeModel = graphController.createLayers(renderer);
		final GraphTableModel zoomModel = new GraphTableModel(nodeModel, renderer);
		// The renderer needs the monitor's canvas, so setCanvas follows the monitor's creation,
		// and the controller is attached before it is initialized.
		final HitTester result = new GraphRepaintMonitor(this, parent, zoomModel, renderer);
		renderer.setCanvas(result.getCanvas());
		graphController.attach(result, zoomModel);
		graphController.initialize();
		GraphTableSupport.install(result, new GraphTableDecorator());

		// scrollTo uses this helper, so it works only after createGraphTable has run.
		searchHelper = TableSearchHelper.install(result, new SearchMatcher(), rowTextPainter, highlightModel,
			new GraphSelectionListener(this, result, changeNavigator));
		return result;
	}

	@Override
	public void setColoring(@NotNull GraphColoring coloring)
	{
		super.setColoring(coloring);

		// Only the two known colorings are persisted; any other coloring leaves the stored setting
		// unchanged.
		if (coloring == defaultColoring)
		{
			settings.putString("log.graph.coloring", "default");
		}
		else if (coloring == varyingColoring)
		{
			settings.putString("log.graph.coloring", "varying");
		}
	}

	@NotNull
	public GraphColoring getVaryingColoring()
	{
		return varyingColoring;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;

		graphController.setExpanded(expanded);
	}

	@NotNull
	public GraphSelection getSelection()
	{
		return selection;
	}

	public void setSelection(@NotNull GraphSelection selection)
	{
		// Equal selections are ignored, so listeners fire and the table refreshes only on a real
		// change.
		if (Objects.equals(selection, this.selection))
			return;

		this.selection = selection;
		selectionListeners.fireChanged(selection);
		refresh();
	}

	public void addSelectionListener(@NotNull StoreListener listener)
	{
		selectionListeners.addListener(listener);
	}

	public void scrollTo(SearchTarget target)
	{
		searchHelper.show(target);
	}

	public void selectRef(final RefName refName, final RevelationListener navigator, final UiContext owner)
	{
		// Loaded rows are searched first by their ref labels, and the first match is selected in
		// place.
		for (Commit commit : (List<Commit>) getRows())
		{
			for (RefLabel label : (List<RefLabel>) commit.getRefLabels())
			{
				if (label.getRefName().equals(refName))
				{
					selectRow(commit);
					return;
				}
			}
		}

		final CommitGraphLayout layout = (CommitGraphLayout) getLayout();
		final PathCache pathCache = layout != null ? layout.getLayoutSettings().getPathCache() : null;
		// If no loaded row matches, the layout's path cache is searched and the first commit
		// holding the ref is revealed with SET. The warning appears only if neither search finds
		// the ref.
		for (CommitId commit : pathCache != null ? (Set<CommitId>) pathCache.getCommits() : Collections.<CommitId>emptySet())
		{
			if (pathCache.getRefs(commit).contains(refName))
			{
				navigator.onRevelation(new Revelation(commit, RefTargets.forRef(refName), SelectionMode.SET));
				return;
			}
		}

		MessageDialogs.showWarning("sgLogGraphTableRefNotFound", "Ref not found", "Ref '" + refName.getDisplayName()
			+ "' isn't known in the graph.", null, false, owner);
	}

	public void setHighlightedRefs(@NotNull Set highlightedRefs)
	{
		// Nothing is refreshed here; the new set takes effect at the next selection computation.
		this.highlightedRefs = highlightedRefs;
	}

	@Nullable
	final Pair2 chooseDefaultSelection(
		@NotNull List allRows, @NotNull Set selectedRows, boolean wasMulti, @NotNull List filteredRows,
		boolean isMulti)
	{
		// Returns null when two or more rows are selected, or when multi-selection is on now or
		// was on before.
		if (selectedRows.size() >= 2 || wasMulti || isMulti)
			return null;

		Commit previous = selectedRows.size() == 1 ? (Commit) selectedRows.iterator().next() : null;

		// Without auto-selection, stay on the previously selected commit if it is still shown
		if (!workingTreeAutoSelection.getValue() && previous != null)
		{
			// If the previous row is still in filteredRows, a complete previous row yields the
			// first complete row there, and any other previous row yields its matching row. If it
			// is absent, the search continues below.
			for (Commit commit : (List<Commit>) filteredRows)
			{
				if (Objects.equals(previous.getCommitId(), commit.getCommitId()))
				{
					if (previous.isComplete())
					{
						for (Commit c : (List<Commit>) filteredRows)
						{
							if (c.isComplete())
								return new Pair2(c, false);
						}
					}
					return new Pair2(commit, false);
				}
			}
		}

		final boolean filteredConflicts = hasConflictingRefs(filteredRows);

		// Conflicts are preferred only when they show in filteredRows but not in allRows; both
		// scans stop after the first complete row.
		final boolean preferConflicts = !hasConflictingRefs(allRows) && filteredConflicts;

		boolean findVirtual;
		boolean findNonVirtual;
		// With no previous row or a complete one, change-target rows are sought only if allRows
		// has none before its first complete row. For example, a change-target row on top sets
		// both flags false, so a complete row is sought.
		if (previous == null || previous.isComplete())
		{
			boolean hasRealRefs = false;
			for (Commit commit : (List<Commit>) allRows)
			{
				if (commit.isComplete())
					break;

				if (commit.getChangeTarget() != null)
				{
					hasRealRefs = true;
					break;
				}
			}
			findVirtual = !hasRealRefs;
			findNonVirtual = !hasRealRefs;
		}
		else if (previous.getChangeTarget() != null || preferConflicts)
		{
			// A previous change-target row, or preferred conflicts, seeks a change-target row; any
			// other previous row leaves the choice to the caller by returning null.
			findVirtual = true;
			findNonVirtual = false;
		}
		else
		{
			return null;
		}

		Commit selectedCommit = null;
		int previousDistance = Integer.MAX_VALUE;
		boolean workingDir = false;

		// Rows that are neither change-target nor complete are skipped. Distance 0 marks a row of
		// the wanted kind, and the strict comparison keeps the first row found at each distance.
		// The loop stops after the first complete row. For example, when seeking non-virtual rows
		// in [change-target A, complete B], A is taken at distance 1, then B replaces it at
		// distance 0.
		for (Commit commit : (List<Commit>) filteredRows)
		{
			final boolean virtual = commit.getChangeTarget() != null;
			if (!virtual && !commit.isComplete())
			{
				continue;
			}

			final int distance = findVirtual == virtual ? 0 : 1;
			if (distance < previousDistance)
			{
				selectedCommit = commit;
				previousDistance = distance;
				// The flag is true only for a change-target row picked while both kinds were
				// sought.
				workingDir = virtual && findNonVirtual;
			}

			if (commit.isComplete())
				break;
		}
		return selectedCommit != null ? new Pair2(selectedCommit, workingDir) : null;
	}

	/**
	 * Checks the rows up to and including the first complete one for a change target whose scope
	 * is CONFLICTS.
	 */
	private static boolean hasConflictingRefs(List rows)
	{
		for (Commit commit : (List<Commit>) rows)
		{
			ChangeTarget ref = commit.getChangeTarget();
			if (ref != null && ref.getScope() == ChangeScope.CONFLICTS)
				return true;
			if (commit.isComplete())
				break;
		}
		return false;
	}

	@Override
	protected void updateSelection(@NotNull List allRows, @Nullable GraphLayoutBase layout)
	{
		// Narrows the layout type and delegates.
		updateSelection(allRows, (CommitGraphLayout) layout);
	}
}
