/*
 * Shows the blame of one file and, for the selected line, where that line came from. The
 * constructor prepares a BlameModel for the file and commit; initialize builds the compare views
 * and helpers, subscribes refresh to the model's "model-changed" event and sets the starting
 * position, which starts the cycle. Each event runs refresh: loadBlame starts a background blame
 * when the model's data change count has moved, followSelectedLine computes origin candidates and
 * compare content, the populator and updater follow, and showModel copies the model into the
 * tables, compare views and status line.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Investigate view of a file ({@code --investigate FILE[:LINE]}): the blame of its lines with
 * the commit each line originated in; for the selected line the compare of that commit's version
 * of the file against the version before (the origin, {@link OriginCompareView}), the files the
 * commit changed ({@link FilesPopulator}) with the compare of the chosen one
 * ({@link CommitCompareUpdater}); and the option to match lines skipping empty lines
 * ({@link ToggleOptionAction}), which blames the file anew. Its state lives in a {@link BlameModel}.
 */
public final class InvestigateView extends ViewBase implements LineNavigable, ProjectTab, LogViewOptions {
    /** The least similarity (0..1) of a block of the version before that is offered as the origin of a line. */
    private static final double SIMILARITY_THRESHOLD = 0.5;
    private final Labelled file;
    private final ServiceLocator services;
    /**
     * The file and commit the view opened on; resetViews goes back to it.
     */
    private final BlameTarget target;
    /**
     * Zero-based line to select once the first blame is loaded, or null for none.
     */
    @Nullable private final Integer line;
    private final DataModel dataModel;
    private final BlameEvents events = new BlameEvents();
    private final BlameModel model;
    private final BlameOptions options;
    private Composite content;
    private Table blameTable;
    private Table filesTable;
    private Label status;
    private OriginCompareView originView;
    private CompareView commitView;
    private FilesPopulator filesPopulator;
    private CommitCompareUpdater compareUpdater;
    private ToggleOptionAction skipEmptyLinesAction;
    /**
     * Set by dispose; refresh and background callbacks check it so they stop touching widgets.
     */
    private boolean disposed;
    /**
     * Guards against reentry: a model change while refreshing only sets refreshAgain, and the
     * running loop makes one more round instead of nesting.
     */
    private boolean refreshing;
    private boolean refreshAgain;
    /**
     * Data change count of the blame being loaded in the background, -1 before the first load; it
     * stops a second load being started for the same count.
     */
    private int loadingChangeCount = -1;
    /**
     * Rows and files last written into the tables, compared by equals so unchanged tables are not
     * rebuilt.
     */
    @Nullable private List<BlameDisplayRow> shownRows;
    @Nullable private List<CommitFile> shownFiles;

    /**
     * Made on the UI thread; reads where the blame of the file at the commit (null: HEAD) starts.
     * The zero-based line (null: none) is selected once the blame is there.
     */
    public InvestigateView(@NotNull Labelled file, @Nullable Integer line, @Nullable CommitId commitId, @NotNull ServiceLocator services) {
        super(services.getSettings(), "investigate", WindowMode.log);
        this.file = file;
        this.line = line;
        this.services = services;
        this.dataModel = new DataModel(services, file.getEnvironment(), getUiContext());
        // The target needs the data model made on the line above, which builds it from the file
        // path and the commit.
        this.target = dataModel.createTarget(file.getPath(), commitId);
        this.model = new BlameModel(dataModel, events, new Settings(services.getSettings()),
                new DiffOptions(InnerlineMode.ENABLED, new DiffConfig(true)));
        this.options = new BlameOptions(services.getSettings());
        // The stored option is applied before any blame is requested, so the first blame already
        // uses it.
        model.setSkipEmptyLines(options.isSkipEmptyLines());
        getShell().setData("norterex.window", "investigate");
        setTitle("Investigate " + file.getPath().getPathString());
    }

    @Nullable
    @Override
    protected Control createToolBar(@NotNull Shell shell) {
        final ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        skipEmptyLinesAction = new ToggleOptionAction(model, options);
        final ToolItem skipEmptyLines = new ToolItem(toolBar, SWT.CHECK);
        skipEmptyLines.setText("Skip Empty Lines");
        skipEmptyLines.setToolTipText("Match the lines of two versions as if they had no empty lines");
        skipEmptyLines.setSelection(skipEmptyLinesAction.isChecked());
        // After triggering, the check mark is read back from the action instead of flipped, so it
        // always shows the option's real state.
        skipEmptyLines.addListener(SWT.Selection, event -> {
            skipEmptyLinesAction.trigger();
            skipEmptyLines.setSelection(skipEmptyLinesAction.isChecked());
        });
        return toolBar;
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent) {
        final SashForm sash = new SashForm(parent, SWT.VERTICAL);
        blameTable = createTable(sash, "Commit", 80, "Author", 100, "Date", 140, "Line", 500);
        blameTable.addListener(SWT.Selection, event -> {
            final int index = blameTable.getSelectionIndex();
            // A cleared selection gives -1, which the model gets as null (no line).
            model.setBlameLineIndex(index >= 0 ? index : null);
        });
        final SashForm lower = new SashForm(sash, SWT.HORIZONTAL);
        content = new Composite(lower, SWT.NONE);
        content.setLayout(new FillLayout(SWT.VERTICAL));
        final Composite files = new Composite(lower, SWT.NONE);
        files.setLayout(new FillLayout(SWT.VERTICAL));
        filesTable = createTable(files, "File", 250, "Change", 80);
        filesTable.addListener(SWT.Selection, event -> {
            final int index = filesTable.getSelectionIndex();
            final List<CommitFile> commitFiles = model.getCommitFiles();
            // The row index maps through the model's file list, which showModel filled the table
            // from in the same order.
            model.setCommitFile(commitFiles != null && index >= 0 ? commitFiles.get(index) : null);
        });
        status = new Label(sash, SWT.NONE);
        sash.setWeights(50, 45, 5);
        return sash;
    }

    @NotNull
    private static Table createTable(@NotNull Composite parent, @NotNull Object... columns) {
        final Table table = new Table(parent, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        for (int i = 0; i < columns.length; i += 2) {
            final TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText((String) columns[i]);
            column.setWidth((Integer) columns[i + 1]);
        }
        return table;
    }

    @Override
    protected void initialize(Shell shell) {
        final DiffOptions diffOptions = new DiffOptions(InnerlineMode.ENABLED, new DiffConfig(true));
        final Settings settings = new Settings(services.getSettings());
        final PreferenceStore preferences = services.getPreferences().getPrefs();
        final ChangeNotifier notifier = new ChangeNotifier();
        originView = new OriginCompareView(this, this, diffOptions, settings, preferences, notifier, file.getEnvironment());
        commitView = new CompareView("Commit Compare", this, this, diffOptions, settings, preferences, notifier,
                "This view shows the diff of the file selected in the *Files* view.", file.getEnvironment());
        final PathResolver pathResolver = new PlainPathResolver(file.getEnvironment().getPath());
        filesPopulator = new FilesPopulator(model, pathResolver, services.getOptions(), this, getUiContext());
        compareUpdater = new CommitCompareUpdater(model, pathResolver, services.getOptions(), this, getUiContext());
        // refresh is subscribed before the first position is set, so the change that position
        // causes already reaches it.
        events.addListener(changes -> refresh(), new String[] {"model-changed"});
        // Setting the opening file, commit and line raises the first change, which starts the
        // first blame.
        model.setBlamePosition(target, line, false, true);
    }

    @Override
    protected void registerActions(@NotNull Shell shell) {
    }

    /** Selects the zero-based line once the blame is there. */
    @Override
    public void goToLine(int line) {
        // With no blame data yet, or a line outside 0 to size-1, the call does nothing.
        final BlameVersion data = model.getBlameData();
        if (data != null && line >= 0 && line < data.size()) {
            model.setBlameLineIndex(line);
        }
    }

    /** Brings the views up to the model; the model may change meanwhile, then they follow again. */
    private void refresh() {
        // A nested call only asks for another round; the outer loop handles it after the current
        // round.
        if (refreshing) {
            refreshAgain = true;
            return;
        }
        refreshing = true;
        try {
            do {
                refreshAgain = false;
                // A dispose between rounds stops the loop before any widget is touched.
                if (disposed) {
                    return;
                }
                // Order matters: the blame is requested first, the selected line's origin is then
                // worked out from the loaded data, the populator and updater follow the state
                // those steps set, and showModel reads the final state.
                loadBlame();
                followSelectedLine();
                filesPopulator.update();
                compareUpdater.update();
                showModel();
            } while (refreshAgain);
        } finally {
            refreshing = false;
        }
    }

    /** Blames the file in the background when the position or the options changed. */
    private void loadBlame() {
        final int changeCount = model.getDataChangeCount();
        // Skips when the loaded blame matches the data count or a load for that count is running.
        // Example: data 3, blame 2, loading 3 means wait; once data is 4 a new load starts.
        if (model.getBlameChangeCount() == changeCount || loadingChangeCount == changeCount) {
            return;
        }
        loadingChangeCount = changeCount;
        final BlamePosition position = model.getBlamePositionState();
        final BlameTarget blameTarget = Assertions.notNull(model.getBlamePosition());
        final java.nio.charset.Charset charset = model.getCharset();
        final DiffMode diffMode = model.getDiffMode();
        status.setText("Blaming " + file.getPath().getPathString() + " ...");
        // Runs on the executor; the result comes back to the UI thread, where it is dropped if the
        // view is gone or the model has changed since, since a newer load then replaces it.
        services.getExecutor().execute(() -> {
            try {
                final BlameSource source = dataModel.load(blameTarget, Assertions.notNull(position.getExtra()), charset, diffMode, CommitFilter.DEFAULT);
                ApplicationThread.runOnUi(() -> {
                    if (disposed || model.getDataChangeCount() != changeCount) {
                        return;
                    }
                    // The blame starts at the last commit that changed the file, which the
                    // requested commit need not be; the position moves there, served by this blame.
                    final CommitPath root = source.getTable().root();
                    if (source.getBlameData(blameTarget.getRevision()) == null) {
                        // The position change below raises the data count by one; marking
                        // changeCount + 1 as loading keeps the refresh it causes from starting a
                        // second blame that this one already serves.
                        loadingChangeCount = changeCount + 1;
                        model.setBlamePosition(new BlameTarget(blameTarget.getNode(), root), position.getLine(), false, false);
                    }
                    // Position and count are read back after any move above, so the blame count
                    // then equals the data count and isBusy turns false.
                    model.setBlameData(source, model.getBlamePositionState(), Assertions.notNull(model.getBlamePosition()),
                            model.getDataChangeCount(), diffMode, DiffType.DEFAULT);
                });
            } catch (GitException e) {
                // Blame failures are reported on the UI thread.
                ApplicationThread.runOnUi(() -> ExceptionHandler.handle(e, true, getUiContext()));
            }
        });
    }

    /**
     * Lets the files and the origins follow the selected line: the files of the commit the line
     * originated in, and the compare of that commit's version of the file with the version before.
     */
    private void followSelectedLine() {
        final BlamePosition state = model.getBlameLineState();
        final BlameVersion data = model.getBlameData();
        final BlameSource source = model.getBlameRegions();
        // Nothing follows until a line is selected and the blame's regions are complete.
        if (state.getLine() == null || data == null || source == null || !source.isComplete()) {
            return;
        }
        final BlameLine selected = data.getLine(state.getLine());
        final BlameVersion origin = selected.owner();
        // The log target pairs the selected state's commit with the commit the line came from.
        model.setLogTarget(new CompareKey(state.getCommit(), origin.getRevision().getCommitId(), state.getExtra()));
        // Candidates and compare content are recomputed only when the selected state differs from
        // the one they were last computed for.
        if (Objects.equals(state, model.getOriginPosition())) {
            return;
        }
        final BlameVersion previous = origin.getPrevious(true);
        final OriginMatches matches = LinesMatchFinder.createLinesMatch(selected, data, source.getTable(), true, false).first();
        // Without a version before, the origin added the file: the entry is an ADDITION with no
        // old revision, otherwise a CHANGE between the two.
        final CommitFile owner = new CommitFile(origin.getRevision().getRepoPath(), previous != null ? ChangeKind.CHANGE : ChangeKind.ADDITION,
                previous != null ? previous.getRevision() : null, origin.getRevision(), null);
        // The in-place match, when LinesMatchFinder finds one, becomes the first candidate, and
        // similarity candidates follow it.
        final List<ConfigLocation> candidates = new ArrayList<>(matches != null
                ? List.of(new ConfigLocation(owner, new OriginMatch(MatchType.IN_PLACE, matches.current(), matches.origin(), null, false), null))
                : List.of());
        if (previous != null) {
            candidates.addAll(similarityCandidates(owner, origin, previous, selected));
        }
        model.setOriginCandidates(state, origin.getRevision(), candidates, List.of(owner), new MatchAnalysis(matches));
        // For an addition the left side is null, so the compare shows the origin version alone.
        final CompareContent compare = previous == null
                ? new CompareContent(null, BlameVersion.formatLines(origin, model.getCharset()), null, null, origin.getCommit())
                : new CompareContent(BlameVersion.formatLines(previous, model.getCharset()), BlameVersion.formatLines(origin, model.getCharset()),
                        origin.getEdits() != null ? new OriginStatus(origin.getEdits(), origin.getRevision(), previous.getRevision(), null) : null,
                        previous.getCommit(), origin.getCommit());
        // The match is marked in the compare when it names the version before the origin.
        final OriginMatch match = model.getOriginCandidate() != null ? model.getOriginCandidate().getLocalTarget() : null;
        model.setOriginData(state, origin.getRevision().getCommitId(), compare, owner,
                match != null && previous != null && match.getLinesB().getRevision().equals(previous.getRevision()) ? match : null);
    }

    /**
     * The blocks of the version before the origin that the line's block is similar to
     * ({@link SimilarityMatcher}); the model picks the best scored one unless the in-place match
     * scores as high.
     */
    @NotNull
    private List<ConfigLocation> similarityCandidates(@NotNull CommitFile owner, @NotNull BlameVersion origin,
                                                      @NotNull BlameVersion previous, @NotNull BlameLine line) {
        final List<ConfigLocation> candidates = new ArrayList<>();
        // A line not found in the origin version yields no similarity candidates.
        final int index = origin.indexOf(line);
        if (index < 0) {
            return candidates;
        }
        final CommitPath current = origin.getRevision();
        final CommitPath before = previous.getRevision();
        // Searches both versions around the same line index and keeps blocks scoring at least
        // SIMILARITY_THRESHOLD.
        for (Object found : new SimilarityMatcher(SIMILARITY_THRESHOLD, new DifferOptions(false), true).calculateMatches(
                BlameVersion.formatLines(origin, model.getCharset()), index, BlameVersion.formatLines(previous, model.getCharset()), before, index, 0)) {
            final Match match = (Match) found;
            // Each match becomes a SIMILARITY candidate: left range in the origin commit, right
            // range in the version before, with the match's score.
            candidates.add(new ConfigLocation(owner, new OriginMatch(MatchType.SIMILARITY,
                    new OriginRange(current.getRepoPath(), current.getCommitId(), match.getLeftStart(), match.getLeftAnchor(), match.getLeftCenter()),
                    new OriginRange(before.getRepoPath(), before.getCommitId(), match.getRightStart(), match.getRightAnchor(), match.getRightCenter()),
                    match.getSimilarity(), false), null));
        }
        return candidates;
    }

    private void showModel() {
        final List<BlameDisplayRow> rows = model.getBlameLines();
        final List<String> contents = model.getBlameContents();
        // The table is rebuilt only when the rows changed by equals; backgrounds and selection
        // below are refreshed on every call.
        if (rows != null && contents != null && !Objects.equals(rows, shownRows)) {
            shownRows = rows;
            final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            blameTable.removeAll();
            for (int i = 0; i < rows.size(); i++) {
                final BlameDisplayRow row = rows.get(i);
                final BlameLine blameLine = row.getLine();
                final CommitInfo info = row.getInfo();
                final TableItem item = new TableItem(blameTable, SWT.NONE);
                // Empty commit cell for a line without a revision, and empty author and date cells
                // when the row has no commit info.
                item.setText(new String[] {blameLine != null && blameLine.getRevision() != null ? CommitNames.getShortName(blameLine.getRevision().getCommitId()) : "",
                        info != null ? info.getAuthorName() : "", info != null ? dateFormat.format(info.getDate()) : "", contents.get(i)});
            }
        }
        // The lines of the origin match are marked; those that differ from their origin more.
        for (int i = 0; rows != null && i < rows.size() && i < blameTable.getItemCount(); i++) {
            final BlameDisplayRow row = rows.get(i);
            // A row with no match type returns to the default background; highlighted rows turn
            // yellow and other matched rows take the tooltip background.
            blameTable.getItem(i).setBackground(row.getMatchType() == null ? null
                    : blameTable.getDisplay().getSystemColor(row.isHighlighted() ? SWT.COLOR_YELLOW : SWT.COLOR_INFO_BACKGROUND));
        }
        final Integer selected = model.getBlameLineState().getLine();
        // Set only when it differs; a selection set by code fires no SWT.Selection event, so it
        // does not loop back into the model.
        if (selected != null && selected < blameTable.getItemCount() && blameTable.getSelectionIndex() != selected) {
            blameTable.setSelection(selected);
        }
        final List<CommitFile> files = model.getCommitFiles();
        if (!Objects.equals(files, shownFiles)) {
            shownFiles = files;
            filesTable.removeAll();
            // A null file list leaves the table empty.
            for (CommitFile commitFile : files != null ? files : List.<CommitFile>of()) {
                new TableItem(filesTable, SWT.NONE).setText(new String[] {commitFile.getPath().getPathString(), commitFile.getChangeKind().name().toLowerCase()});
            }
        }
        // -1 when there are no files or no chosen file, so the table selection is left alone.
        final int fileIndex = files != null && model.getCommitFile() != null ? files.indexOf(model.getCommitFile()) : -1;
        if (fileIndex >= 0 && filesTable.getSelectionIndex() != fileIndex) {
            filesTable.setSelection(fileIndex);
        }
        originView.updateFromSelection(model);
        // Content is shown only when the model's compare belongs to the chosen file; otherwise the
        // view is cleared with nulls.
        final CompareContent compare = Objects.equals(model.getCompareFile(), model.getCommitFile()) ? model.getCompareContent() : null;
        commitView.setComparison(compare != null ? model.getLogTarget().getPath() : null, compare,
                compare != null ? compare.getLeft() : null, compare != null ? compare.getRight() : null, null, model.getBlameLineState(), false);
        final BlameSummary summary = model.getBlameMatches();
        // The status changes only when the summary belongs to the current data; while a blame is
        // pending, the "Blaming" text stays.
        if (summary != null && model.getBlameChangeCount() == model.getDataChangeCount()) {
            status.setText(summary.lineCount() + " lines, " + summary.changedLineCount() + " changed by "
                    + CommitNames.getShortName(Assertions.notNull(summary.commit()).getRevision().getCommitId()));
        }
    }

    /** The composite the compare views are built in. */
    @NotNull
    @Override
    public Composite getComposite() {
        return content;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    protected void dispose() {
        // Set first so pending background callbacks and refresh rounds stop before the helpers are
        // cancelled.
        disposed = true;
        filesPopulator.cancel();
        compareUpdater.cancel();
        super.dispose();
    }

    @Override
    public boolean isBusy() {
        // Busy from the moment the position or options change until setBlameData records the
        // matching count.
        return model.getBlameChangeCount() != model.getDataChangeCount();
    }

    @NotNull
    @Override
    public ActivityState getActivityState() {
        return isBusy() ? ActivityState.BUSY : ActivityState.IDLE;
    }

    @Override
    public void resetViews() {
        // Goes back to the opening file and commit with no line selected, which starts a new blame
        // cycle.
        model.setBlamePosition(target, null, false, true);
    }

    @Override
    public boolean isView(@NotNull View view) {
        return view == this;
    }

    @NotNull
    @Override
    public Set getSelectedRepositories() {
        // The selection is simply every repository of the view.
        return getRepositories();
    }

    /** The view shows one file; it opens no repositories. */
    @Override
    public void openRepositories(@NotNull Set repositories, boolean expand, boolean selectIfOpen) {
    }
}
