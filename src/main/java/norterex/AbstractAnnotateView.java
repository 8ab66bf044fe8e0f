/*
 * Builds a tool window that shows which revision produced each line of one file and, when
 * withHistory is set, a second tab tracing the selected line across revisions. The constructor
 * wires the formatter, tab pane, focus tracking and a preference listener. createControls adds the
 * tabs, whose createControl methods fill the shared annotationTable, historyView, revisionSelector
 * and currentRevision fields. populate then builds the presenter from those fields, so it relies
 * on the tabs' controls already existing, and onShellShown attaches the presenter and registers
 * the text viewers. releaseResources undoes these steps, while revision switches and selection
 * changes flow through remapAnnotation and updateHistory.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows annotations, i.e. the revisions in which the lines of a file have been modified.
 * In addition shows the history of a single line.
 */
public abstract class AbstractAnnotateView extends ToolWindow implements CurrentRevisionSource {

	private static final Logger2 log = LogFactory.getLogger("norterex.annotate");

	final AnnotationFormatter formatter;
	final HighlightState highlightState;

	final ServiceLocator context;
	final String filePath;
	/**
	 * When false, only the document tab is built, so revisionSelector is set to null and
	 * historyView is never assigned; every use of them is null-checked.
	 */
	final boolean withHistory;
	private final TabSelectionModel selection = new TabSelectionModel();
	private final AnnotateSettings settings = new AnnotateSettings();
	private final ColorPalette palette;
	final Labelled repository;
	final LineAttribution fileHistory;
	final FocusTracker focusManager;

	final DateFormat dateFormat;

	final TabPane tabPane;
	private final SettingsListener preferenceListener;

	private TabFolderPanel toolbar;
	@Nullable ItemSelector revisionSelector;
	AnnotationTable annotationTable;
	AnnotateContentView historyView;

	AnnotatePresenter presenter;

	/**
	 * Revision whose annotations the table shows; the document tab sets it to the first entry of
	 * its reversed revision list, and its selector listener updates it.
	 */
	Revision currentRevision;

	protected abstract AnnotatePresenter createPresenter(@NotNull AnnotateSettings settings, @NotNull HighlightState highlightState,
			@NotNull AnnotationTable annotationTable, @Nullable AnnotateContentView historyView,
			@NotNull FocusTracker focusManager, @NotNull Options options,
			@NotNull TabFolderPanel toolbar, TabPane tabPane,
			@NotNull ColorPalette palette, @NotNull TabPane tabPaneSource, @NotNull UiContext uiContext
	);

	@Nullable
	protected abstract LoggingInit createLineMenu(@NotNull Labelled repository, @NotNull AnnotatedLine line,
			@NotNull HighlightState highlightState, @NotNull TabPane tabPane);

	@Nullable
	protected abstract LoggingInit createBlameMenu(@NotNull Labelled repository,
			@NotNull AnnotatedLine line);

	protected AbstractAnnotateView(@NotNull Labelled repository,
			@NotNull ColorPalette palette, LineAttribution fileHistory,
			String title, ServiceLocator context, @NotNull String filePath, boolean withHistory
	) {
		// The window's parent comes from the tool context of the service locator.
		super(context.getToolContext().getParent(), "annotate");

		this.repository = repository;
		this.palette = palette;
		this.fileHistory = fileHistory;
		this.context = context;
		this.filePath = filePath;
		this.withHistory = withHistory;

		dateFormat = context.getSettings().getDateFormats().getDateTimeFormat();
		formatter = new AnnotateLabelFormatter(this, dateFormat, true, repository.getPath());

		tabPane =
				new TabPane(ProgressDialog.DEFAULT, TabLayout.DEFAULT, new WindowTabSupport(this, getUiContext()));
		tabPane.addVisibilityListener(new AnnotateVisibilityListener(this));

		focusManager = FocusTracker.create(this.context.getWorkbench().getFocusRoot());
		highlightState = new HighlightState();

		focusManager.setEnabled(true);

		setTitle(title);

		// Refreshes the annotation table's text viewer when text component preferences change; the
		// null and disposed checks cover callbacks that arrive before the table is created or
		// after its widget is gone.
		preferenceListener = path -> {
			if (annotationTable != null) {
				TextViewer control = annotationTable.getTextViewer();
				if (!control.isDisposed()) {
					control.refreshAppearance();
				}
			}
		};
		// The lambda is kept in a field so that releaseResources can remove this same instance.
		context.getPreferenceRegistry().addListener("settings.preferences.textcomponents", preferenceListener);
	}

	@Override
	protected final void populate(Shell shell) {
		// Reads annotationTable, historyView and toolbar, so the tab controls must already have
		// been created; tabPane is passed both as the tab pane and as the tab pane source.
		presenter = createPresenter(
				settings, highlightState, annotationTable, historyView, focusManager,
				context.getOptions(), toolbar,
				tabPane, palette, tabPane, getUiContext()
		);
		presenter.initialize();

		// The table's handler is obtained from the presenter, so it can only be installed after
		// the presenter exists.
		annotationTable.setHandler(presenter.createTableHandler(annotationTable));
	}

	@Override
	protected final void onShellShown(@NotNull Shell shell) {
		presenter.attach(this);

		context.getTextViewerRegistry().register(annotationTable.getTextViewer());
		// historyView exists only when the line history tab was built.
		if (historyView != null) {
			context.getTextViewerRegistry().register(historyView.getTextViewer());
		}
	}

	@Override
	@Nullable
	protected final Control createBottomControl(@NotNull Shell shell) {
		// This window has no bottom control.
		return null;
	}

	@Override
	protected final void onShellHidden(@NotNull Shell shell) {
		super.onShellHidden(shell);

		toolbar.deactivate();
	}

	@Override
	protected void refreshTable() {
		super.refreshTable();

		annotationTable.refresh();
	}

	@Override
	protected final void releaseResources() {
		// Teardown removes the listener and unregisters the viewers (history view first) before
		// disposing the presenter and tab pane; super.releaseResources runs last.
		toolbar.dispose();
		context.getPreferenceRegistry().removeListener(preferenceListener);

		if (historyView != null) {
			context.getTextViewerRegistry().unregister(historyView.getTextViewer());
		}
		context.getTextViewerRegistry().unregister(annotationTable.getTextViewer());

		presenter.dispose();

		tabPane.dispose();

		super.releaseResources();
	}

	@Override
	@Nullable
	public final Revision getCurrentRevision() {
		// Answers from the revision the table reports, not from the currentRevision field.
		return annotationTable.getRevision();
	}

	@Override
	@NotNull
	protected final Composite createControls(@NotNull Composite parent) {
		toolbar = new TabFolderPanel(parent, context.getOptions(),
				withHistory);

		// The document tab is always added first; the line history tab is added only with history.
		toolbar.addTab(createDocumentTab(selection));
		if (withHistory) {
			toolbar.addTab(createLineHistoryTab(selection));
		}

		Composite table = toolbar.getControl();
		return table;
	}

	public final Labelled getRepository() {
		return repository;
	}

	public void goToLine(int line) {
		annotationTable.goToLine(line);
	}

	private ViewTab createDocumentTab(TabSelectionModel selection) {
		return new DocumentTab(this, "document", AnnotateTexts.getDocumentTabTitle(), selection);
	}

	/**
	 * Rebuilds the line history for the table's selected line, which may be null and then yields
	 * an empty history; it does nothing when there is no history view, but it always reads
	 * annotationTable.
	 */
	final void updateHistory() {
		AnnotatedLine line = annotationTable.getSelectedLine();
		if (historyView != null) {
			LineHistory n = buildLineHistory(line, fileHistory, dateFormat, filePath);
			historyView.setAnnotations(n, line, repository.getPath().getName());
		}
	}

	@NotNull
	private ViewTab createLineHistoryTab(TabSelectionModel selection) {
		return new LineHistoryTab(this, "line-history", AnnotateTexts.getLineHistoryTabTitle(), selection);
	}

	LoggingInit createCopyIdAction(List revisions) {
		return new CopyIdAction(this, "Copy ID", revisions);
	}

	LoggingInit createCopyDetailsAction(List revisions) {
		return new CopyDetailsAction(this, "Copy Details", revisions);
	}

	@NotNull
	TableSelection remapAnnotation(@NotNull TableSelection annotation, @NotNull Revision from,
			@NotNull Revision to
	) {
		if (!(annotation instanceof LineSelection)) {
			return annotation;
		}

		LineSelection n = (LineSelection) annotation;
		int startLine = n.getStartLine();

		// map the selected lines to the other revision
		Integer transformedStartLine = fileHistory.transformLine(startLine, from, to);
		if (transformedStartLine == null) {
			log.debug(
					"Could not transform line " + startLine + " from " + from + " to " + to);

			TableSelection unset = AnnotationTable.NO_SELECTION;
			return unset;
		}

		int endLine = n.getEndLine();

		Integer transformedEndLine = fileHistory.transformLine(endLine, from, to);
		if (transformedEndLine == null) {
			log.debug(
					"Could not transform line " + endLine + " from " + from + " to " + to);
		}
		int newStartLine = transformedStartLine;
		int newEndLine = transformedEndLine != null ? transformedEndLine : newStartLine;

		return new LineSelection(newStartLine, newEndLine);
	}

	/**
	 * Jumps the revision selector to the commit handed to the handler.
	 */
	final CommitHandler createSelectionHandler() {
		return id -> selectRevision((CommitId) id);
	}

	/**
	 * Traces one line through the file's revisions from its own revision, first towards lower
	 * indices and then towards higher ones, using mapAnnotation to find the line's slot in each
	 * revision. A step is accepted only if mapping the found slot back gives the very same slot
	 * object; otherwise the walk stops. A null line or a line without annotation yields an empty
	 * history.
	 */
	private static LineHistory buildLineHistory(@Nullable AnnotatedLine line,
			@NotNull LineAttribution annotate, @NotNull DateFormat dateFormat,
			@NotNull String filePath
	) {
		if (line == null) {
			return new LineHistory(Collections.emptyList(), dateFormat);
		}

		List revisions = annotate.getRevisions();
		Slot anno = line.getAnnotation();
		if (anno == null) {
			// sanity check
			return new LineHistory(Collections.emptyList(), dateFormat);
		}

		int lastIndex = revisions.indexOf(
				Assertions.assertNotNull(annotate.getRevision(anno))
		);
		// The line's revision must be among the file's revisions.
		Assertions.assertTrue(lastIndex >= 0);

		List lines = new ArrayList<>();

		Slot lastBaseAnno = anno;
		for (int i = lastIndex - 1; i >= 0; i--) {
			// The backward walk stops once the current slot is no longer alive.
			if (!lastBaseAnno.isAlive()) {
				break;
			}

			Slot baseAnno =
					annotate.mapAnnotation(lastBaseAnno,
							annotate.getRevision(lastBaseAnno), (Revision) revisions.get(i),
							false
					);
			if (baseAnno == null || annotate.mapAnnotation(baseAnno,
					annotate.getRevision(baseAnno), annotate.getRevision(lastBaseAnno), false
			) != lastBaseAnno) {
				break;
			}
			// An entry is added only when the slot changes, so revisions that share a slot produce
			// one entry.
			if (baseAnno != lastBaseAnno) {
				lastBaseAnno = baseAnno;
				lines.add(lastBaseAnno.toLine(filePath));
			}
		}

		// The line's origin is its modified revision when set, otherwise its added revision. With
		// index 3, the marker carries revision index 2; with index 0, or when the revision is not
		// found, the repository creation marker is used.
		int creationIndex =
				revisions.indexOf(lastBaseAnno.getModifiedRevision() != null ? lastBaseAnno.getModifiedRevision() : lastBaseAnno.getAddedRevision());
		if (creationIndex > 0) {
			lines.add(new AnnotatedLine((Revision) revisions.get(creationIndex - 1), null,
					"<commit before line was added (or modified in a way it couldn't be matched anymore)>",
					null
			));
		} else {
			lines.add(new AnnotatedLine(null, null, "<repository creation>", null));
		}

		// The entries collected backwards are now in ascending index order, and the selected line
		// itself follows them.
		Collections.reverse(lines);
		lines.add(line);

		lastBaseAnno = anno;
		for (int i = lastIndex + 1; i < revisions.size(); i++) {
			Slot baseAnno =
					annotate.mapAnnotation(lastBaseAnno,
							annotate.getRevision(lastBaseAnno), (Revision) revisions.get(i),
							false
					);
			if (baseAnno == null || annotate.mapAnnotation(baseAnno,
					annotate.getRevision(baseAnno), annotate.getRevision(lastBaseAnno), false
			) != lastBaseAnno) {
				break;
			}
			// Unlike the backward walk, the forward walk tests liveness of the newly mapped slot.
			if (!baseAnno.isAlive()) {
				break;
			}
			if (baseAnno != lastBaseAnno) {
				lastBaseAnno = baseAnno;
				lines.add(lastBaseAnno.toLine(filePath));
			}
		}
		int terminationIndex = revisions.indexOf(lastBaseAnno.getLastRevision());
		// No removal marker is added when the line's last revision is the final one in the list.
		if (terminationIndex < revisions.size() - 1) {
			lines.add(
					new AnnotatedLine((Revision) revisions.get(terminationIndex + 1), null,
							"<commit after line has been removed>", null
					));
		}

		// The final reversal puts all entries in descending index order.
		Collections.reverse(lines);

		return new LineHistory(lines, dateFormat);
	}

	/**
	 * Selects every selector item whose commit key equals the given id, iterating over a copy of
	 * the items; without a selector nothing happens.
	 */
	private void selectRevision(CommitId id) {
		// update the revision selector to this revision
		if (revisionSelector != null) {
			List d = new ArrayList<>(revisionSelector.getItems());
			for (Object e : d) {
				Revision revision = (Revision) e;
				if (((CommitId) revision.getKey()).equals(id)) {
					revisionSelector.select(revision);
				}
			}
		}
	}
}
