package norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assertions.assertStrict;
import static norterex.Assertions.check;

/**
 * Holds the state of the blame, log, diff, commit and origins views.
 */
public class BlameModel {

	private static final Logger2 log = LogFactory.getLogger("deepgit.model");

	/**
	 * The property is read once, when the class is initialized, so later changes to it take effect
	 * only on the next start.
	 */
	private static final int DURATION_LIMIT_MS = new @QPropDescI(
		key = "compare.innerlineChangeMaxDurationInGUIThread",
		def = 150,
		desc = "" +
			"Specifies the maximum amount of time (in milliseconds) which may be spent for the detection of " +
			"inner-line changes in the GUI thread. If the specified amount of time is not sufficient, the " +
			"change detection will be postponed to a background thread."
	) PropDescBaseInt() {}.getValue();

	public static void flushGuiQueue() {
		if (ApplicationThread.isActive()) {
			ApplicationThread.flush();
		}
	}

	/**
	 * Runs the runnable directly if the application thread is not active, otherwise posts it to that thread.
	 */
	public static void runInGui(Runnable runnable, LogViewOptions options, boolean deferred) {
		// With an active application thread the runnable runs later on that thread; otherwise it
		// runs synchronously on the caller's thread before this method returns.
		if (ApplicationThread.isActive()) {
			if (deferred) {
				ApplicationThread.postDeferred(runnable, options);
			} else {
				ApplicationThread.post(runnable, options);
			}
			return;
		}

		runnable.run();
	}

	@NotNull private final DataModel dataModel;
	@NotNull private final BlameEvents repository;
	@NotNull private final Settings settings;
	@NotNull private final DiffOptions diffOptions;
	@Nullable private Charset explicitCharset;
	private boolean showWhitespace;
	private boolean skipEmptyLines;
	private boolean highlightChanges;
	@NotNull private DiffMode diffMode;

	private ViewMode viewMode;

	private boolean logVisible;
	private boolean blameVisible;
	private boolean diffVisible;

	// current revision
	private int blameRevision;

	// requested model state
	private BlameTarget blamePosition;
	private BlamePosition blamePositionState;
	private int dataChangeCount; // incremented when the blame position or the options change
	private int blameChangeCount; // change count of the last applied blame data

	private CommitId filter;

	// derived state
	@Nullable private BlameTarget previousBlamePosition;
	private BlamePosition blameLineState;
	@Nullable private BlameSource blameRegions;
	@Nullable private BlameVersion blameData;
	@Nullable private List<String> blameContents;
	@Nullable private List<BlameDisplayRow> blameLines;
	@Nullable private BlameSummary blameMatches;
	@Nullable private CompareContent blameCompare;

	// diff view model state
	@NotNull private DiffType diffType;

	// log view model state
	private CompareKey logTarget;

	// commit view model state
	@Nullable private List<String> blameDisplayLines;
	@Nullable private List<BlameDisplayRow> blameDisplayRows;
	private CompareKey commitTarget; // commit view target
	@Nullable private List<CommitFile> commitFiles;
	@Nullable private CommitFile commitFile;

	// origins view state
	private BlamePosition originPosition;
	private BlamePosition originCursor;
	@Nullable private CommitPath originRevision;
	@Nullable private List<ConfigLocation> originCandidates;
	@Nullable private ConfigLocation originCandidate; // currently active candidate
	@Nullable private OriginMatch originMatchType; // match of the active candidate
	@Nullable private List<CommitFile> originCandidateFiles;
	@Nullable private CommitFile originCandidateFile; // currently active file
	@Nullable private CommitFile originFileMatch;
	@Nullable private OriginStatus originStatus;
	@Nullable private CommitPath originRevisionFrom;
	@Nullable private CommitPath originRevisionTo;
	@Nullable private OriginPriority originPriority; // origin candidate priority
	@Nullable private MatchAnalysis originMatchAnalysis;
	private int originProgress; // percentage or -1 if not active

	// Derived and retrieved origin model state
	private BlamePosition originSelection;
	private OriginMode originMode;
	@Nullable private CommitFile originFile;
	@Nullable private CompareContent originCompare;
	@Nullable private OriginData originData;

	@Nullable private CommitFile compareFile;
	@Nullable private CompareContent compareContent;

	// Miscellaneous helper variables
	private int batchDepth; // refresh batch count, shown in log messages
	private boolean preferInnerline; // flags that an inner-line position match should be looked for after the data is loaded

	/**
	 * Constructor.
	 *
	 * @param dataModel         the data model
	 * @param repository        the repository
	 * @param settings          the settings
	 * @param diffOptions       the inner-line diff options; a copy of them is kept
	 */
	public BlameModel(
			@NotNull DataModel dataModel,
			@NotNull BlameEvents repository,
			@NotNull Settings settings,
			@NotNull DiffOptions diffOptions) {

		this.diffMode = DiffMode.DEFAULT;

		// View
		this.viewMode = ViewMode.blame;
		this.blameVisible = true;
		// Positions start with all parts null rather than as null references, so the getters
		// declared @NotNull always return an object.
		this.blamePositionState = new BlamePosition(null, null, null, null);
		this.blameLineState = new BlamePosition(null, null, null, null);

		// Diff
		this.diffType = DiffType.DEFAULT;

		// Log
		this.logTarget = new CompareKey(null, null, null);

		// Commit
		this.commitTarget = new CompareKey(null, null, null);

		// Origins
		this.originPosition = new BlamePosition(null, null, null, null);
		this.originCursor = new BlamePosition(null, null, null, null);
		// -1 means that no origin calculation is running.
		this.originProgress = -1;
		this.originSelection = new BlamePosition(null, null, null, null);
		this.originMode = OriginMode.candidate;

		// miscellaneous
		this.dataModel = dataModel;
		this.repository = repository;
		this.settings = settings;
		this.diffOptions = DiffOptions.copyOf(diffOptions).build();
	}

	@NotNull
	public DataModel getDataModel() {
		return dataModel;
	}

	@NotNull
	public BlameEvents getRepository() {
		return repository;
	}

	@NotNull
	public Charset getCharset() {
		// Without an explicit charset, the platform default charset is used.
		return explicitCharset != null ? explicitCharset : Charset.defaultCharset();
	}

	@Nullable
	public Charset getExplicitCharset() {
		return explicitCharset;
	}

	/**
	 * Defines the charset to use to display the file from the blame view.
	 * If null, the platform's default encoding will be used.
	 */
	public void setExplicitCharset(@Nullable Charset newCharset) {
		if (Objects.equals(explicitCharset, newCharset)) {
			return;
		}

		explicitCharset = newCharset;
		refreshBlameData();
		fireChanged("model-changed", "model-options-changed");
	}

	// OPTIONS GROUP ///////////////////////////////////////////////////////////////////////////////

	/**
	 * Determines whether to compare white-spaces or not.
	 */
	public boolean isShowWhitespace() {
		return showWhitespace;
	}

	/**
	 * Determines whether to compare white-spaces or not.
	 */
	public void setShowWhitespace(boolean value) {
		if (showWhitespace == value) {
			return;
		}

		showWhitespace = value;
		refreshBlameData();
		fireChanged("model-changed", "model-options-changed");
	}

	/**
	 * Returns the diff mode.
	 */
	@NotNull
	public DiffMode getDiffMode() {
		return diffMode;
	}

	/**
	 * Sets the diff mode.
	 *
	 * @param value the diff mode.
	 */
	public void setDiffMode(@NotNull DiffMode value) {
		if (diffMode == value) {
			return;
		}

		diffMode = value;
		refreshBlameData();
		fireChanged("model-changed", "model-options-changed");
	}

	/**
	 * Determines whether inner-line diffs should be computed.
	 */
	public boolean isInnerlineEnabled() {
		return diffOptions.getMode() == InnerlineMode.ENABLED;
	}

	/**
	 * Gets the effective diff options.
	 */
	public DiffConfig getDiffOptions() {
		return diffOptions.getConfig();
	}

	/**
	 * Changes the flag determining whether inner-line diffs should be computed.
	 */
	public void setInnerlineEnabled(boolean innerlineEnabled) {
		final InnerlineMode newMode = innerlineEnabled ? InnerlineMode.ENABLED : InnerlineMode.DISABLED;

		if (diffOptions.getMode() == newMode) {
			return;
		}

		diffOptions.setMode(newMode);
		refreshBlameData();
		fireChanged("model-changed", "model-options-changed");
	}

	/**
	 * @return <code>true</code>, if lines are compared under the assumption that empty lines can be ignored
	 */
	public boolean isSkipEmptyLines() {
		return skipEmptyLines;
	}

	/**
	 * Changes the value that determines whether empty lines are ignored during comparison.
	 *
	 * @param value <code>true</code> if lines are compared under the assumption that empty lines can be ignored
	 */
	public void setSkipEmptyLines(boolean value) {
		if (skipEmptyLines == value) {
			return;
		}

		skipEmptyLines = value;
		refreshBlameData();
		fireChanged("model-changed", "model-options-changed");
	}

	public boolean isHighlightChanges() {
		return highlightChanges;
	}

	public void setHighlightChanges(boolean enable) {
		if (highlightChanges == enable) {
			return;
		}

		highlightChanges = enable;
		refreshBlameData();
		fireChanged("model-changed", "model-options-changed");
	}

	/**
	 * Sets the current view mode and updates the log visibility.
	 * Any view mode other than origins resets the origin mode to candidate and, if it was changed,
	 * resets the origin state.
	 */
	public void setViewMode(@NotNull ViewMode viewMode) {
		if (this.viewMode == viewMode) {
			return;
		}

		this.viewMode = viewMode;

		String[] fired = null;
		boolean resetOrigin = false;
		// Leaving the origins view always returns the origin mode to candidate. The origin state
		// is recomputed only when the mode actually changed.
		if (viewMode != ViewMode.origins) {
			resetOrigin = originMode != OriginMode.candidate;
			originMode = OriginMode.candidate;
		}

		// The log-visible event is added only when log visibility flips; otherwise only a view
		// change is fired.
		final boolean logVisible = viewMode == ViewMode.log;
		if (logVisible != this.logVisible) {
			fired = new String[] {"model-view-changed", "model-log-visible-changed"};
		}
		this.logVisible = logVisible;

		if (resetOrigin) {
			resetOriginState();
		}

		fireChanged("model-changed", fired != null ? fired : new String[] {"model-view-changed"});
	}

	// VIEW GROUP

	public ViewMode getViewMode() {
		return viewMode;
	}

	/**
	 * Returns a hint to give to the user as to why the Origin view cannot be switched to.
	 */
	@Nullable
	public Pair2<String, Boolean> getOriginsHint(ViewMode viewMode) {
		if (viewMode != ViewMode.origins) {
			return null;
		}

		// Origins can only be inspected from a combined view, not from plain log, diff or blame.
		if (this.viewMode == ViewMode.log || this.viewMode == ViewMode.diff || this.viewMode == ViewMode.blame) {
			return new Pair2<>("In order to inspect available Origins, switch to Blame+Origins view first.", false);
		}

		if (originCandidates == null || originCandidates.isEmpty()) {
			final StringBuilder sb = new StringBuilder();
			sb.append("In order to inspect available Origins, they have to be evaluated first.");
			// Without a commit in the position, no file has been opened yet, so the hint asks for
			// that first.
			if (blamePositionState.getCommit() == null) {
				sb.append(" First, select the file you want to investigate using File|Open and select a line in it.");
			} else {
				sb.append(" Select a line in the Blame view.");
			}
			sb.append(" Then wait until the calculation of possible Origins has finished.");
			return new Pair2<>(sb.toString(), true);
		}

		// At least one candidate must have a target that is not a creation; creation-only
		// candidates reflect no real change.
		boolean haveRealChange = false;
		for (ConfigLocation candidate : originCandidates) {
			final OriginMatch target = candidate.getLocalTarget();
			if (target != null && target.getType() != MatchType.CREATION) {
				haveRealChange = true;
				break;
			}
		}

		if (!haveRealChange) {
			return new Pair2<>("Selected origin candidate can't be investigated because it doesn't reflect a real change.", true);
		}

		return null;
	}

	/**
	 * Determines whether the blame hunk is visible.
	 */
	public boolean isBlameVisible() {
		return blameVisible;
	}

	/**
	 * Determines whether the blame hunk is visible.
	 */
	public void setBlameVisible(boolean value) {
		if (blameVisible == value) {
			return;
		}

		blameVisible = value;
		fireChanged("model-changed", "model-view-changed");
	}

	/**
	 * Determines whether the history log is visible.
	 */
	public boolean isLogVisible() {
		return logVisible;
	}

	/**
	 * Determines whether the compare view is visible.
	 */
	public boolean isDiffVisible() {
		return diffVisible;
	}

	/**
	 * Determines whether the compare view is visible.
	 */
	public void setDiffVisible(boolean diffVisible) {
		if (this.diffVisible == diffVisible) {
			return;
		}

		this.diffVisible = diffVisible;
		fireChanged("model-changed", "model-view-changed");
	}

	// DATA GROUP

	private BlameContext createContext(BlameTarget target) {
		// A null target yields a context with no request and no revision.
		final ClientRequest request = target != null ? target.getNode().getRequest() : null;
		final CommitPath revision = target != null ? target.getRevision() : null;
		return new BlameContext(
			request,
			revision,
			showWhitespace,
			diffOptions.getMode() == InnerlineMode.ENABLED,
			skipEmptyLines,
			highlightChanges,
			explicitCharset
		);
	}


	/**
	 * Returns the filter commit ID or null if none has been set.
	 */
	@Nullable
	public CommitId getFilter() {
		return filter;
	}

	/**
	 * Returns the view revision number which is incremented on every reset of the blame position.
	 */
	public int getBlameRevision() {
		return blameRevision;
	}

	/**
	 * Sets the specified filter instruction.
	 */
	public void setFilter(@NotNull CommitId filter) {
		this.filter = filter;
	}

	/**
	 * Sets new request model data and/or line index. May flush the GUI queue.
	 * Setting line to a negative number indicates that the blame view should not
	 * highlight any line.
	 * If the parent node has a matching request and provides blame data for the revision,
	 * the parent node is used instead.
	 *
	 * @param target        the new key
	 * @param line          the new line or null (to delay selection until the file has been retrieved or
	 *                      to not highlight any line)
	 * @param preferInnerline   indicates that a matching inner-line position should be looked for after the
	 *                      blame data has been loaded
	 * @param reset         whether to reset the state
	 */
	public void setBlamePosition(@NotNull BlameTarget target, @Nullable Integer line, boolean preferInnerline, boolean reset) {
		flushGuiQueue();

		// Negative lines mean that no line is highlighted.
		if (line != null && line < 0) {
			line = null;
		}

		final BlameCache node = target.getNode();
		final BlameCache parent = node.getParent();
		final CommitPath path = target.getRevision();
		// When the parent node has a matching request and its blame source already has data for
		// this revision, the parent is used as target. newPosition below still takes the request
		// from the original node.
		if (parent != null && ClientRequest.matches(parent.getRequest(), node.getRequest())) {
			final BlameSource source = dataModel.getBlameSource(
				parent,
				showWhitespace,
				diffOptions.getMode() == InnerlineMode.ENABLED,
				getCharset(),
				diffMode
			);

			if (source != null && source.getBlameData(path) != null) {
				target = new BlameTarget(parent, path);
			}
		}

		final BlameContext context = createContext(target);
		final BlamePosition newPosition = new BlamePosition(node.getRequest(), path, line, context);
		// An identical position causes no change and fires no event.
		if (Objects.equals(blamePositionState, newPosition)) {
			return;
		}

		// When only the line differs, just the line is updated, and dataChangeCount is not
		// incremented. A null line in this case changes nothing at all.
		if (BlamePosition.isSameExceptLine(blamePositionState, newPosition)) {
			if (line != null) {
				setBlameLineIndex(line);
			}
			return;
		}

		logMessage("Set blame position to " + target + ", line " + (line != null ? line : "<null>"));

		// A reset increments the view revision and flushes the data model before any state is
		// replaced.
		if (reset) {
			blameRevision++;
			dataModel.flush();
		}

		this.blamePosition = target;
		this.blamePositionState = newPosition;
		this.preferInnerline = preferInnerline;
		// Every accepted position change, with or without reset, increments the data change count.
		dataChangeCount++;

		// A reset drops all derived blame, commit, origin and compare state, so nothing from the
		// old target can be shown with the new one.
		if (reset) {
			previousBlamePosition = null;
			blameLineState = new BlamePosition(null, null, null, null);
			blameRegions = null;
			blameData = null;
			blameContents = null;
			blameLines = null;
			blameMatches = null;
			blameCompare = null;

			blameDisplayLines = null;
			blameDisplayRows = null;

			diffType = DiffType.DEFAULT;

			commitTarget = new CompareKey(null, null, null);
			commitFiles = null;
			commitFile = null;

			originPosition = new BlamePosition(null, null, null, null);
			originCandidates = null;
			originCandidate = null;
			originCandidateFiles = null;
			originCandidateFile = null;
			originFileMatch = null;
			originStatus = null;
			originRevisionFrom = null;
			originRevisionTo = null;
			originMatchAnalysis = null;
			originProgress = -1;
			originMode = OriginMode.candidate;
			originFile = null;
			originCompare = null;
			originData = null;
			compareFile = null;
			compareContent = null;
		} else {
			// Without a reset, derived state is cleared only when the stored compare content
			// belongs to the new revision and has an origin commit. Its original lines then stand
			// in for the blame contents, and the matches are empty until the blame data arrives.
			if (compareFile != null && compareContent != null && compareContent.getOriginCommit() != null) {
				// Try to reuse already loaded difference data.
				if (Objects.equals(compareFile.getRevision(), path)) {
					blameRegions = null;
					blameData = null;
					blameContents = compareContent.getOriginalLines();
					blameLines = null;
					blameMatches = BlameSummary.empty();
					blameCompare = null;
					previousBlamePosition = null;
					blameLineState = new BlamePosition(null, null, null, null);
					blameDisplayRows = null;
					blameDisplayLines = null;

					diffType = DiffType.DEFAULT;
				}
			}
		}

		fireChanged("model-changed", "model-data-changed", "blame-position-changed");
	}

	/**
	 * Sets the blame position to the given revision of the current node.
	 * Setting line to a negative number indicates that the blame view should not
	 * highlight any line.
	 *
	 * @param rev2      the revision
	 * @param line      the new line or null (to delay selection until the file has been retrieved or
	 *                  to not highlight any line)
	 * @param preferInnerline   indicates that a matching inner-line position should be looked for
	 */
	public void setBlamePositionFromRevision(@NotNull CommitPath rev2, @Nullable Integer line, boolean preferInnerline) {
		if (blamePosition == null) {
			return;
		}

		final BlameCache node = blamePosition.getNode();
		final BlameCache matchedNode = BlameCache.extend(node, blamePosition.getRevision(), node.getRequest(), rev2);
		setBlamePosition(new BlameTarget(matchedNode, rev2), line, preferInnerline, false);
	}

	// LOG GROUP ///////////////////////////////////////////////////////////////////////////////////

	@NotNull
	public CompareKey getLogTarget() {
		return logTarget;
	}

	public void setLogTarget(@NotNull CompareKey key) {
		flushGuiQueue();
		if (Objects.equals(key, logTarget)) {
			return;
		}

		logMessage("Set log target position " + key);

		logTarget = key;
		fireChanged("model-changed", "model-data-changed");
	}

	// BLAME GROUP /////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the requested blame target.
	 */
	@Nullable
	public BlameTarget getBlamePosition() {
		return blamePosition;
	}

	/**
	 * Provides an event index that increments every time the blame position or the options change.
	 */
	public int getDataChangeCount() {
		return dataChangeCount;
	}

	/**
	 * Provides the change count of the last applied blame data.
	 */
	public int getBlameChangeCount() {
		return blameChangeCount;
	}

	/**
	 * Provides the detailed current Request including the position.
	 * The <code>position.extra</code> is a BlameContext instance.
	 */
	@NotNull
	public BlamePosition getBlamePositionState() {
		return blamePositionState;
	}

	/**
	 * Provides the target for which blame data has been applied last.
	 */
	@Nullable
	public BlameTarget getPreviousBlamePosition() {
		return previousBlamePosition;
	}

	/**
	 * Provides the detailed currently retrieved Request including the position.
	 * The <code>position.extra</code> is a BlameContext instance.
	 */
	@NotNull
	public BlamePosition getBlameLineState() {
		return blameLineState;
	}

	@Nullable
	public List<BlameDisplayRow> getBlameLines() {
		return blameLines != null ? Collections.unmodifiableList(blameLines) : null;
	}

	@Nullable
	public List<String> getBlameDisplayLines() {
		return blameDisplayLines != null ? Collections.unmodifiableList(blameDisplayLines) : null;
	}

	@Nullable
	public List<BlameDisplayRow> getBlameDisplayRows() {
		return blameDisplayRows != null ? Collections.unmodifiableList(blameDisplayRows) : null;
	}

	@Nullable
	public BlameSummary getBlameMatches() {
		return blameMatches;
	}

	/**
	 * Fetches the blame Request data for the current request context.
	 * May be <code>null</code> if the data has not been loaded since the state has been requested.
	 */
	@Nullable
	public BlameVersion getBlameData() {
		return blameData;
	}

	/**
	 * Fetches the blame Request file contents.
	 * May be <code>null</code> if the blame data has not been loaded since the state has been requested.
	 */
	@Nullable
	public List<String> getBlameContents() {
		return blameContents;
	}

	/**
	 * Provides the blame source that corresponds to the blame data lines.
	 * May be <code>null</code> if the blame data has not been loaded since the state has been requested.
	 */
	@Nullable
	public BlameSource getBlameRegions() {
		return blameRegions;
	}

	/**
	 * Returns compare content for internal use by the blame widget
	 */
	@Nullable
	public CompareContent getBlameCompare() {
		return blameCompare;
	}

	// DIFF GROUP //////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the type of selection.
	 */
	@NotNull
	public DiffType getDiffType() {
		return diffType;
	}

	// ORIGIN GROUP ////////////////////////////////////////////////////////////////////////////////

	/**
	 * Provides the origin view data.
	 */
	@Nullable
	public OriginData getOriginData() {
		return originData;
	}


	/**
	 * Provides the diff content of the origin view.
	 */
	@Nullable
	public CompareContent getOriginCompare() {
		return originCompare;
	}

	/**
	 * Applies retrieved blame data for the given request.
	 */
	public void setBlameData(
			@NotNull BlameSource source,
			@NotNull BlamePosition request,
			@NotNull BlameTarget target,
			int changeCount,
			@NotNull DiffMode diffMode,
			@NotNull DiffType diffType) {
		flushGuiQueue();
		// The position and the target must name the same request and revision.
		check(Objects.equals(request.getCommit(), target.getNode().getRequest()));
		check(Objects.equals(request.getPath(), target.getRevision()));
		updateBlameMatches(source, request, target);
		updateBlameDisplay();
		// The log target follows the applied data only when its change count is newer than the
		// last applied one. blameChangeCount is overwritten in either case.
		if (changeCount > blameChangeCount) {
			logTarget = new CompareKey(target.getNode().getRequest(), assertStrict(request.getPath()).getCommitId(), request.getExtra());
		}
		blameChangeCount = changeCount;
		this.diffType = diffType;
		this.diffMode = diffMode;
		fireChanged("model-changed", "model-data-changed", "blame-position-changed");
	}

	/**
	 * Just propagates a line index.
	 */
	public void setBlameLineIndex(@Nullable Integer line) {
		flushGuiQueue();
		if (blameLineState != null && Objects.equals(blameLineState.getLine(), line)) {
			return;
		}

		logMessage("Set blame line index to " + line);

		// A non-null line must lie inside the loaded blame data. Before the data is loaded, any
		// line is accepted.
		check(blameData == null || line == null || line >= 0 && line < blameData.size());
		// Both states take the new line, so later equality and same-except-line comparisons in
		// setBlamePosition see it.
		blameLineState = new BlamePosition(blameLineState.getCommit(), blameLineState.getPath(), line, blameLineState.getExtra());
		blamePositionState = new BlamePosition(blamePositionState.getCommit(), blamePositionState.getPath(), line, blamePositionState.getExtra());
		updateBlameDisplay();
		fireChanged("model-changed", "model-data-changed");
	}

	// COMMIT GROUP ////////////////////////////////////////////////////////////////////////////////

	@Nullable
	public CommitFile getCommitFile() {
		return commitFile;
	}

	@NotNull
	public CompareKey getCommitTarget() {
		return commitTarget;
	}

	public void setCommitFile(@Nullable CommitFile newCommitFile) {
		flushGuiQueue();
		// Files are compared by identity. A file that is not in the current list is replaced by
		// null, and that null selection is still applied and fired.
		if (newCommitFile == commitFile) {
			return;
		}

		if (newCommitFile != null && commitFiles != null && !commitFiles.contains(newCommitFile)) {
			log.warn("Commit file " + newCommitFile + " not contained in " + commitFiles);
			newCommitFile = null;
		}

		logMessage("Set commit file " + newCommitFile);
		commitFile = newCommitFile;

		fireChanged("model-changed", "model-data-changed");
	}

	@Nullable
	public List<CommitFile> getCommitFiles() {
		return commitFiles != null ? Collections.unmodifiableList(commitFiles) : null;
	}

	public void setCommitFiles(@NotNull CompareKey requestKey, @Nullable RepoPath passiveTarget, @NotNull List<CommitFile> fileList) {
		flushGuiQueue();
		logMessage("Set commit files for " + requestKey);
		commitTarget = requestKey;
		commitFiles = fileList;

		// The previous selection is kept by path across file lists; the passive target is used
		// only when nothing was selected. If neither is found, the first file is taken, and an
		// empty list leaves no selection.
		RepoPath nextCommitFilePath = commitFile != null ? commitFile.getPath() : passiveTarget;
		commitFile = null;
		if (nextCommitFilePath != null) {
			for (CommitFile candidateFile : fileList) {
				if (candidateFile.getPath().equals(nextCommitFilePath)) {
					commitFile = candidateFile;
					break;
				}
			}
		}
		if (commitFile == null && fileList.size() > 0) {
			commitFile = fileList.get(0);
		}

		fireChanged("model-changed", "model-data-changed");
	}

	// ORIGIN GROUP ////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the currently active candidate or null if none.
	 */
	@Nullable
	public ConfigLocation getOriginCandidate() {
		return originCandidate;
	}

	/**
	 * Returns the position passed with the origin candidates.
	 * The <code>position.extra</code> is a BlameContext instance.
	 */
	@NotNull
	public BlamePosition getOriginPosition() {
		return originPosition;
	}

	/**
	 * Returns the position of the currently active candidate or file.
	 */
	@NotNull
	public BlamePosition getOriginCursor() {
		return originCursor;
	}

	/**
	 * Provides the revision passed with the origin candidates.
	 */
	@Nullable
	public CommitPath getOriginRevision() {
		return originRevision;
	}

	/**
	 * Returns an immutable list or null if none where located.
	 */
	@Nullable
	public List<ConfigLocation> getOriginCandidates() {
		return originCandidates != null ? Collections.unmodifiableList(originCandidates) : null;
	}

	/**
	 * Returns an immutable list or null if none where located.
	 */
	@Nullable
	public List<CommitFile> getOriginCandidateFiles() {
		return originCandidateFiles != null ? Collections.unmodifiableList(originCandidateFiles) : null;
	}

	/**
	 * Returns the currently active file of the origin candidate files or null if none.
	 */
	@Nullable
	public CommitFile getOriginCandidateFile() {
		return originCandidateFile;
	}

	/**
	 * Returns the file of the active candidate or the active candidate file, depending on the origin mode.
	 */
	@Nullable
	public CommitFile getOriginFileMatch() {
		return originFileMatch;
	}

	/**
	 * Returns the status of the active candidate file.
	 */
	@Nullable
	public OriginStatus getOriginStatus() {
		return originStatus;
	}

	/**
	 * Returns the the commit matching rev1 side of the currently displayed contents diff
	 * or null if none is being displayed.
	 */
	@Nullable
	public CommitPath getOriginRevisionFrom() {
		return originRevisionFrom;
	}

	/**
	 * Returns the the commit matching rev2 side of the currently displayed contents diff
	 * or null if none is being displayed.
	 */
	@Nullable
	public CommitPath getOriginRevisionTo() {
		return originRevisionTo;
	}

	/**
	 * Returns the match corresponding to the current candidate or null if none.
	 */
	@Nullable
	public OriginMatch getOriginMatchType() {
		return originMatchType;
	}

	/**
	 * Returns the priority of the origin candidates or null if there are none.
	 */
	@Nullable
	public OriginPriority getOriginPriority() {
		return originPriority;
	}

	/**
	 * Returns the match analysis passed with the origin candidates.
	 */
	@Nullable
	public MatchAnalysis getOriginMatchAnalysis() {
		return originMatchAnalysis;
	}

	/**
	 * Returns the current calculation progress percentage or -1 if not performing a calculation.
	 */
	public int getOriginProgress() {
		return originProgress;
	}

	/**
	 * The value is not range-checked, and the event fires even when the value is unchanged.
	 */
	public void setOriginProgress(int percentage) {
		flushGuiQueue();
		originProgress = percentage;
		fireChanged("model-changed", "model-origin-progress-changed");
	}

	/**
	 * Applies the locations of candidate lines within the commit and selects an active candidate.
	 *
	 * @param blamePositionState origin model blame position
	 * @param rev        the origin revision
	 * @param locations  possible candidate locations
	 * @param files      candidate files
	 * @param matchAnalysis the match analysis
	 */
	public void setOriginCandidates(
			@NotNull BlamePosition blamePositionState,
			@Nullable CommitPath rev,
			@NotNull List<ConfigLocation> locations,
			@NotNull List<CommitFile> files,
			@Nullable MatchAnalysis matchAnalysis) {

		flushGuiQueue();

		logMessage("Set commit lines matches for " + blamePositionState);

		this.originPosition = blamePositionState;
		this.originRevision = rev;
		this.originCandidates = locations;
		// pickOriginCandidate may return null, for example when no location has a local target.
		this.originCandidate = pickOriginCandidate(locations);
		this.originCandidateFiles = files;
		this.originCandidateFile = files.size() > 0 ? files.get(0) : null;
		// computeOriginPriority reads originCandidates, so it must run after that field is
		// assigned.
		this.originPriority = computeOriginPriority();
		this.originMatchAnalysis = matchAnalysis;
		this.originProgress = -1;

		// resetOriginState reads the candidate and candidate file chosen above, and
		// updateOriginLines reads its result.
		resetOriginState();
		updateOriginLines();
		fireChanged("model-changed", "model-data-changed");
	}

	/**
	 * Explicitly selects an origin candidate.
	 */
	public void setOriginCandidate(@Nullable ConfigLocation location) {
		flushGuiQueue();
		if (location == originCandidate) {
			return;
		}

		// A location that is not among the current candidates is replaced by null, so no candidate
		// is selected.
		if (location != null && originCandidates != null && !originCandidates.contains(location)) {
			log.warn("Origin candidate " + location + " not contained in " + originCandidates);
			location = null;
		}

		logMessage("Set origin candidate " + location);

		originCandidate = location;
		resetOriginState();
		updateOriginLines();
		fireChanged("model-changed", "model-data-changed");
	}

	/**
	 * Explicitly selects one of the origin candidate files.
	 */
	public void setOriginCandidateFile(@Nullable CommitFile file) {
		flushGuiQueue();
		if (file == originCandidateFile) {
			return;
		}

		// A file that is not among the candidate files is replaced by null, so no file is
		// selected.
		if (file != null && originCandidateFiles != null && !originCandidateFiles.contains(file)) {
			log.warn("Origin candidate file " + file + " not contained in " + originCandidateFiles);
			file = null;
		}

		logMessage("Set origin candidate file " + file);

		originCandidateFile = file;
		resetOriginState();
		fireChanged("model-changed", "model-data-changed");
	}

	@NotNull
	public BlamePosition getOriginSelection() {
		return originSelection;
	}


	public void setOriginMode(@NotNull OriginMode mode) {
		flushGuiQueue();
		if (mode == originMode) {
			return;
		}

		originMode = mode;
		resetOriginState();
		fireChanged("model-changed", "model-data-changed");
	}

	/**
	 * Updates the currently displayed diff candidate file.
	 * Invokes updateOriginMatch() to adjust tick marks.
	 */
	public void setOriginData(
			@NotNull BlamePosition selection,
			@Nullable CommitId master,
			@Nullable CompareContent diff,
			@Nullable CommitFile displayFile,
			@Nullable OriginMatch match) {

		flushGuiQueue();

		this.originSelection = selection;
		// updateOriginFile has to run first, because updateOriginMatch does nothing without origin
		// data and compare content.
		updateOriginFile(master, diff, displayFile);
		updateOriginMatch(match, diff != null ? diff.getStatus() : null);
		updateOriginLines();
		fireChanged("model-changed", "model-data-changed");
	}

	/**
	 * Updates the currently displayed diff candidate matchers.
	 */
	public void setOriginMatches(
			@NotNull BlamePosition selection,
			@Nullable OriginMatch match,
			@Nullable OriginStatus diffContents) {

		flushGuiQueue();

		this.originSelection = selection;
		updateOriginMatch(match, diffContents);
		updateOriginLines();
		fireChanged("model-changed", "model-data-changed");
	}


	// COMPARE ON REVISION REFERENCE GROUP ///////////////////////////////////////////////////////////////

	/**
	 * Provides the file whose contents are stored as compare content.
	 */
	@Nullable
	public CommitFile getCompareFile() {
		return compareFile;
	}

	/**
	 * Provides the stored compare content.
	 */
	@Nullable
	public CompareContent getCompareContent() {
		return compareContent;
	}

	/**
	 * Stores the compare content of a file, which may be reused when the blame position is set
	 * to the revision of that file.
	 */
	public void setCompareContent(@Nullable CompareContent content, @Nullable CommitFile compareFile) {
		flushGuiQueue();
		// Content and file are compared by identity, so an equal but new object still fires a
		// change.
		if (content == compareContent && compareFile == this.compareFile) {
			return;
		}

		if (compareFile == null) {
			logMessage("Clearing compare file contents");
		} else {
			logMessage("Updating compare file contents for " + compareFile);
		}

		this.compareFile = compareFile;
		this.compareContent = content;
		fireChanged("model-changed", "model-data-changed");
	}

	/**
	 * The batch depth is only shown in log messages; nothing checks that begin and end calls are
	 * balanced.
	 */
	public void beginBatch() {
		batchDepth++;
	}

	public void endBatch() {
		batchDepth--;
	}

	/**
	 * Callers assign the option field before calling this, because createContext reads the current
	 * option fields. Commit, path and line stay the same; only the context changes, and
	 * dataChangeCount is incremented.
	 */
	private void refreshBlameData() {
		final BlameContext context = createContext(blamePosition);
		blamePositionState = new BlamePosition(
			blamePositionState.getCommit(),
			blamePositionState.getPath(),
			blamePositionState.getLine(),
			context
		);
		dataChangeCount++;

		// The log target keeps its commit and path and only takes the new context.
		logTarget = new CompareKey(
			logTarget.getCommit(),
			logTarget.getPath(),
			context
		);
	}

	private void resetOriginState() {
		originCursor = new BlamePosition(null, null, null, null);
		originFileMatch = null;
		originStatus = null;
		originRevisionFrom = null;
		originRevisionTo = null;

		// Outside of the candidate mode, the selected candidate file is used.
		if (originMode != OriginMode.candidate) {
			originMatchType = null;
			if (originCandidateFile != null) {
				originCursor = new BlamePosition(originPosition.getCommit(), originCandidateFile.getRevision(), 0, originPosition.getExtra());
				originFileMatch = originCandidateFile;
				originStatus = originCandidateFile.getStatus();
				originRevisionFrom = originCandidateFile.getOldRevision();
				originRevisionTo = originCandidateFile.getChangeKind() != ChangeKind.REMOVAL ?
					originCandidateFile.getRevision() :
					null;

				check(originRevisionFrom == null || Objects.equals(originRevisionFrom, originCandidateFile.getOldRevision()));
				check(originRevisionTo == null || Objects.equals(originRevisionTo, originCandidateFile.getRevision()));
			}
			return;
		}

		// In candidate mode the match type and file come from the active candidate, and the cursor
		// is placed on the match's pivot line.
		originMatchType = originCandidate != null ? originCandidate.getLocalTarget() : null;
		originFileMatch = originCandidate != null ? originCandidate.getOwner() : null;

		if (originMatchType == null) {
			return;
		}

		CommitFile file = assertStrict(originCandidate).getOwner();
		originCursor = new BlamePosition(originPosition.getCommit(), file.getRevision(), originMatchType.getLines().getPivot(), originPosition.getExtra());
		originRevisionFrom = originMatchType.getLinesB().getRevision();
		MatchType type = originMatchType.getType();
		if (type == MatchType.CREATION) {
			// For a creation match both sides use the same revision.
			originRevisionTo = originRevisionFrom;
		} else {
			// Only in-place and similarity matches reach this branch; creation matches are handled
			// above.
			check(type == MatchType.IN_PLACE || type == MatchType.SIMILARITY);

			// Removed files have no target revision.
			originRevisionTo = assertStrict(originFileMatch).getChangeKind() != ChangeKind.REMOVAL ?
				originFileMatch.getRevision() :
				null;
		}
	}

	/**
	 * Applies the match colors to the blame lines if the selected candidate match is the applied one
	 * and corresponds to the displayed blame and origin revisions, otherwise applies the plain colors.
	 */
	private void updateOriginLines() {

		OriginMatch selectedLocalTarget = originCandidate != null ? originCandidate.getLocalTarget() : null;
		final CommitPath selectedBlameRev = selectedLocalTarget != null ? selectedLocalTarget.getLines().getRevision() : null;
		final CommitPath selectedDiffRev = selectedLocalTarget != null ? selectedLocalTarget.getLinesB().getRevision() : null;

		OriginMatch appliedLocalTarget = originData != null ? originData.getMatch() : null;
		final BlameCommit appliedCommit = originCompare != null ? originCompare.getCommit() : null;
		final CommitPath diffCurrentRev = appliedCommit != null ? appliedCommit.getRevision() : null;

		// The line of blameLineState must be a valid index into blameLines; updateBlameMatches
		// only stores indexes inside the rows.
		final BlameDisplayRow blameLine =
			blameLines != null && blameLineState.getLine() != null ? blameLines.get(blameLineState.getLine()) : null;
		final BlameLine blameLineParent = blameLine != null ? blameLine.getLine() : null;
		final CommitPath blameCurrentRev = blameLineParent != null ? blameLineParent.getRevision() : null;

		List<String> diffContents = originCompare != null ? originCompare.getLines() : null;

		// Match colors are kept only when the selected candidate is not a creation, is the same
		// object as the applied match, its revisions equal those of the selected blame line and
		// the shown diff, and the blame line state equals the origin position.
		boolean keepColors = true
			&& selectedLocalTarget != null
			&& selectedLocalTarget.getType() != MatchType.CREATION
			&& selectedLocalTarget == appliedLocalTarget
			&& selectedBlameRev != null
			&& Objects.equals(selectedBlameRev, blameCurrentRev)
			&& (selectedDiffRev != null
			&& Objects.equals(selectedDiffRev, diffCurrentRev))
			&& diffContents != null
			&& Objects.equals(blameLineState, originPosition);

		if (keepColors) {
			// blameContents must be loaded whenever the keep-colors condition holds.
			MatchPainter.apply(selectedLocalTarget, assertStrict(blameContents), blameLines, diffContents, originData.getLines(), diffOptions);
		} else {
			MatchPainter.apply(blameLines, originData != null ? originData.getLines() : null);
		}
	}

	/**
	 * Returns null if there are no origin candidates, otherwise high if one candidate is dominant, else low.
	 */
	@Nullable
	private OriginPriority computeOriginPriority() {
		if (originCandidates == null || originCandidates.isEmpty()) {
			return null;
		}

		return isDominantCandidate(originCandidates) ? OriginPriority.high : OriginPriority.low;
	}

	// UTILITY /////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Fires the given change events at the repository.
	 *
	 * @param firedChanges events to fire that collectively describe the operation
	 */
	private void fireChanged(@NotNull String topic, @NotNull String... firedChanges) {
		repository.fire(topic, firedChanges);
	}

	/**
	 * Updates the blame state from a successfully retrieved blame source.
	 * Overwrites blameRegions, blameData, blameContents, blameLines, blameMatches, blameCompare and blameLineState.
	 */
	private void updateBlameMatches(@NotNull BlameSource source, @NotNull BlamePosition request, @NotNull BlameTarget originalKey) {
		CommitPath rev = request.getPath();
		// Without data for the requested revision, all blame state is left as it was.
		BlameVersion data = rev != null ? source.getBlameData(rev) : null;
		if (data == null) {
			return;
		}

		// For the same source and revision, the requested line is used as is.
		final ClientRequest sourceRequest = source.getNode().getRequest();
		// The previously selected line is kept only when the same source is reapplied for the same
		// request and revision. Any other case goes through the line resolution below.
		boolean keepPreviousLine =
			ClientRequest.matches(sourceRequest, request.getCommit()) &&
			Objects.equals(rev, blameLineState.getPath()) &&
			blameRegions != null &&
			DataModel.isSameSource(source, blameRegions);
		blameRegions = source;

		// Contents are reformatted only when a different data object arrives, so reapplying the
		// same data keeps the existing formatted lines.
		if (data != blameData) {
			blameContents = BlameVersion.formatLines(data, getCharset());
		}
		blameData = data;
		blameLines = buildBlameRows(blameData, blameRegions);
		// buildBlameRows yields one row per data line, and line indexes into blameLines rely on
		// this.
		check(blameData.size() == blameLines.size());
		blameMatches = BlameSummary.of(blameLines, blameData.getCommit(), settings.getDisplayOptions().getTabSize());
		blameCompare = buildOriginCompare(blameData, blameRegions);

		// Try to resolve ambiguous position.
		Integer lineIndex = request.getLine();
		if (!keepPreviousLine) {
			final Integer previous = blameLineState.getLine();
			final CommitPath previousRev = blameLineState.getPath();

			Integer matchedLine;
			// An inner-line match is only searched when requested, the previous line and revision
			// are known, the source is complete, and the source has data for both revisions.
			if (preferInnerline && previousRev != null && source.isComplete() && previous != null) {
				matchedLine = source.getBlameData(rev) != null &&
					source.getBlameData(previousRev) != null ?
					new InnerlineMatcher(source).findMatch(previous, previousRev, rev) :
					null;
			} else {
				matchedLine = null;
			}

			final Integer blameLine = blamePositionState.getLine();
			// A requested line inside the new data wins over the inner-line match. For example,
			// requested line 7 in 20 lines gives 7, while requested line 30 in 20 lines falls back
			// to the matched line.
			lineIndex = blameLine != null && blameLine < data.size() ? blameLine : matchedLine;
		}

		if (lineIndex != null) {
			// Any index outside the rows, including a matched line from the matcher, ends up as no
			// selected line.
			if (lineIndex < 0 || lineIndex >= blameLines.size()) {
				lineIndex = null;
			}
		}

		// The retrieved state is keyed on the source's request, which may be the parent node's,
		// with a context built from the current options.
		blameLineState = new BlamePosition(sourceRequest, rev, lineIndex, createContext(blamePosition));
		previousBlamePosition = originalKey;
	}

	/**
	 * Rebuilds the display lines and rows for the current line of the blameLineState.
	 */
	private void updateBlameDisplay() {
		if (blameRegions == null || blameLines == null) {
			blameDisplayLines = null;
			blameDisplayRows = null;
		} else {
			final Charset defaultCharset = getCharset();
			final Integer currentLine = blameLineState != null ? blameLineState.getLine() : null;

			// The source is locked while it is read, just as buildBlameRows and buildOriginCompare
			// do.
			synchronized (blameRegions) {
				if (currentLine == null) {
					blameDisplayLines = null;
					blameDisplayRows = null;
				} else {
					final List<String> displayLines = new ArrayList<>();
					final List<BlameDisplayRow> displayRows = new ArrayList<>();

					boolean shaded = blameRegions.isComplete();
					BlameCommit pathCommit = assertStrict(blameData).getCommit();

					// The display rows cover only the currently selected blame line.
					for (BlameLine displayLine : BlameLine.of(Collections.singleton(blameData.getLine(currentLine)), false)) {
						boolean visible = !displayLine.isHidden();
						BlameCommit blameCommit = displayLine.getCommit();
						boolean diff = blameCommit != null && Objects.equals(blameData.getPath(), blameCommit.getRevision());
						CommitInfo info = blameCommit != null ? blameCommit.getInfo() : null;
						BlameDisplayRow displayRow = new BlameDisplayRow(shaded ? displayLine : null, info, true, false, 0, pathCommit, visible, diff, false, false);
						displayLines.add(displayLine.formatText(defaultCharset));
						displayRows.add(displayRow);
					}

					blameDisplayLines = displayLines;
					blameDisplayRows = displayRows;
				}

				// The summary is built from a new list holding the current rows.
				final List<BlameDisplayRow> mutableList = new ArrayList<>(blameLines);
				blameMatches = BlameSummary.of(mutableList, assertStrict(blameData).getCommit(), settings.getDisplayOptions().getTabSize());
			}
		}
	}

	/**
	 * Stores the origin file and diff content and creates the origin data with one style per line.
	 */
	private void updateOriginFile(@Nullable CommitId master, @Nullable CompareContent diff, @Nullable CommitFile file) {
		this.originFile = file;

		List<String> lines = diff != null ? diff.getLines() : null;
		BlameCommit commit = diff != null ? diff.getCommit() : null;

		// Without lines or a commit, the origin data and the blame match marks are cleared, but
		// originCompare is still set to the given diff below.
		if (lines == null || commit == null) {
			if (originData != null) {
				logMessage("Clearing origin lines");
			}
			originData = null;
			clearBlameMatches();
		}

		this.originCompare = diff;
		if (master == null || diff == null || file == null || lines == null || commit == null) {
			return;
		}

		logMessage("Set origin file contents for " + file + " (content=" + diff + ")");

		List<LineStyle> styles = new ArrayList<>();

		final int lineCount = assertStrict(diff.getLines()).size();
		// One style per origin line, indexed from 0. A 3-line diff gets styles 0, 1 and 2.
		for (int i = 0; i < lineCount; i++) {
			styles.add(new LineStyle(i));
		}

		originData = new OriginData(commit, master, styles);
	}

	/**
	 * Updates the line styles of the origin view from the diff hunks and the match, and the
	 * match marks of the blame lines.
	 *
	 * @param match the matching origin
	 * @param commit the status of the currently displayed diff
	 */
	private void updateOriginMatch(@Nullable OriginMatch match, @Nullable OriginStatus commit) {
		if (originData == null || originCompare == null) {
			return;
		}

		logMessage("Update origin datas for " + originFile + " (match=" + match + ")");

		CommitPath ourRevision = originData.getCommit().getRevision();

		// A match must refer to the revision of the origin view's commit. Otherwise it is dropped
		// with a warning and handled as no match.
		if (match != null && !Objects.equals(ourRevision, match.getLinesB().getRevision())) {
			log.warn("LinesMatch commit does not correspond to origin view commit.");
			match = null;
		}

		// The status is compared by identity; a differing one replaces originCompare with a new
		// content that has the same lines and commits.
		if (originCompare.getStatus() != commit) {
			originCompare = new CompareContent(originCompare.getLines(), originCompare.getOriginalLines(), commit, originCompare.getCommit(), originCompare.getOriginCommit());
		}

		check(commit == null || commit.getRevision().equals(ourRevision));
		originData.setMatch(match);
		List<LineStyle> results = originData.getLines();
		// There must be exactly one line style per origin line, as created by updateOriginFile.
		check(assertStrict(originCompare.getLines()).size() == results.size());

		// All change styles are reset first, so the hunks of a previous status leave no marks.
		for (LineStyle result : results) {
			assertStrict(result).setChanges(null, null, null, false, false, false);
		}

		// Color lines based on the diff hunks.
		if (commit != null) {
			for (LineEdit change : commit.getHunks()) {
				// A hunk with no old lines is an insertion at its start line. For start 4 in a
				// 10-line file, line 4 gets change C added and line 5 gets change B added; no
				// other lines are marked.
				boolean insertion = change.getOldCount() == 0;
				boolean deletion = change.getNewCount() == 0;
				int start = change.getStartLine();
				if (insertion) {
					updateOriginLine(start, null, null, LineChange.added, false, false, null, null, null, false, false, false);

					if (start + 1 < results.size()) {
						updateOriginLine(start + 1, null, LineChange.added, null, false, false, null, null, null, false, false, false);
					}

					continue;
				}

				// Other hunks mark start to end inclusive, as removed when there are no new lines
				// and as modified otherwise. For start 2 and end 4, lines 2, 3 and 4 are marked,
				// with the start flag on 2 and the end flag on 4.
				for (int i = start; i <= change.getEndLine(); i++) {
					updateOriginLine(i, deletion ? LineChange.removed : LineChange.modified, null, null, i == start, i == change.getEndLine(), null, null, null, false, null, null);
				}
			}
		}

		// Match marks are rewritten only when there is no match, to clear them, or when the blame
		// line state equals the origin position. Otherwise the existing marks stay as they are.
		if (match == null || Objects.equals(blameLineState, originPosition)) {
			for (LineStyle result : results) {
				assertStrict(result).setMatches(null, null, null, false, false, false);
			}

			if (match == null) {
				// Ensure that stale blame match type are cleared.
				clearBlameMatches();
				return;
			}

			// Map blame view target.
			OriginRange range = match.getLines();
			int start1 = range.getStart();
			int end1 = range.getEnd();
			int pivot1 = range.getPivot();
			// Blame rows from start to end inclusive get the match type, and the pivot row is
			// flagged; all other rows are cleared.
			for (int i = 0; i < assertStrict(blameLines).size(); i++) {
				BlameDisplayRow result = blameLines.get(i);
				if (result != null) {
					if (i >= start1 && i <= end1) {
						result.setMatch(match.getType(), i == pivot1, i == start1, i == end1);
					} else {
						result.setMatch(null, false, false, false);
					}
				}
			}

			// Map origin view target.
			range = match.getLinesB();
			int start2 = range.getStart();
			int end2 = range.getEnd();
			int pivot2 = range.getPivot();
			boolean combineTarget = match.isSplit();
			MatchType type = match.getType();
			// Any type other than SIMILARITY and IN_PLACE is shown as a creation.
			MatchKind dsType = type == MatchType.SIMILARITY ? MatchKind.similarity : (type == MatchType.IN_PLACE ? MatchKind.inPlace : MatchKind.creation);

			// A split match marks only the first line (as C) and the line after it (as B), not the
			// whole range.
			if (combineTarget) {
				updateOriginLine(start2, null, null, null, null, null, null, null, dsType, false, false, false);
				updateOriginLine(start2 + 1, null, null, null, null, null, null, dsType, null, false, false, false);
			} else {
				for (int i = start2; i <= end2; i++) {
					updateOriginLine(i, null, null, null, null, null, dsType, null, null, i == pivot2, i == start2, i == end2);
				}
			}
		}
	}

	/**
	 * Ensures that stale blame match type are cleared.
	 */
	private void clearBlameMatches() {
		// Only when some row actually had a match type is the clearing logged.
		if (blameLines == null) {
			return;
		}

		boolean cleared = false;

		for (BlameDisplayRow line : blameLines) {
			cleared |= line.getMatchType() != null;
			line.setMatch(null, false, false, false);
		}

		if (cleared) {
			logMessage("cleared blame data match types");
		}
	}

	/**
	 * A null argument keeps the current value of that attribute, and an index outside the origin
	 * lines is ignored. The fourth setChanges argument is always false.
	 */
	private void updateOriginLine(
			int i,
			@Nullable LineChange a,
			@Nullable LineChange b,
			@Nullable LineChange c,
			@Nullable Boolean start,
			@Nullable Boolean end,
			@Nullable MatchKind iA,
			@Nullable MatchKind iB,
			@Nullable MatchKind iC,
			Boolean pivot,
			@Nullable Boolean little,
			@Nullable Boolean big) {

		List<LineStyle> results = assertStrict(originData).getLines();
		if (i >= 0 && i < results.size()) {
			LineStyle result = assertStrict(results.get(i));
			result.setChanges(
				a != null ? a : result.getChangeA(),
				b != null ? b : result.getChangeB(),
				c != null ? c : result.getChangeC(),
				false,
				start != null ? start : result.isStartA(),
				end != null ? end : result.isEndA()
			);

			result.setMatches(
				iA != null ? iA : result.getMatchA(),
				iB != null ? iB : result.getMatchB(),
				iC != null ? iC : result.getMatchC(),
				pivot != null ? pivot : result.isPivot(),
				little != null ? little : result.isStartC(),
				big != null ? big : result.isEndB()
			);
		}
	}

	private void logMessage(String message) {
		log.debug(message + " [" + batchDepth + "]");
	}

	/**
	 * Interprets blame data and region groups to populate line shades and show mark boundaries.
	 *
	 * @param data      the blame data
	 * @param source    the blame source
	 *
	 * @return a blame row list matching the data lines one to one.
	 */
	@NotNull
	private static List<BlameDisplayRow> buildBlameRows(@NotNull BlameVersion data, @NotNull BlameSource source) {
		final List<BlameDisplayRow> blameRows = new ArrayList<>();
		final BlameCommit pathCommit = data.getCommit();

		synchronized (source) {
			boolean shaded = source.isComplete();

			BlameDisplayRow lastLine = null;
			BlameLine lastBlame = null;
			boolean active = false;
			int regionNumber = 0;

			for (int i = 0; i < data.size(); i++) {
				BlameLine displayLine = data.getLine(i);
				// A region is a run of consecutive lines with an equal commit ref; the first line
				// always starts one. For commit refs A, A, B, A the region numbers are 1, 1, 2, 3.
				boolean isFirstOfRegion = lastLine == null || !Objects.equals(lastBlame.getCommitRef(), displayLine.getCommitRef());

				if (isFirstOfRegion) {
					regionNumber++;
				}

				// Odd regions are shaded only when the source is complete. For the example above
				// odd is true, true, false, true; for an incomplete source it is always false.
				boolean odd = shaded && regionNumber % 2 == 1;
				boolean visible = !displayLine.isHidden();
				BlameCommit blameCommit = displayLine.getCommitRef();
				boolean diff = blameCommit != null && Objects.equals(blameCommit.getRevision(), data.getPath());
				// A match run starts on a diff line whose previous line was not a diff line;
				// active carries that state from the previous iteration.
				boolean firstMatch = !active && diff;
				// A run ends where the next line's revision differs from the data path. The last
				// line of the data ends any run it belongs to, because there is no next line.
				boolean lastMatch = diff && (i == data.size() - 1 || !Objects.equals(data.getLine(i + 1).getRevision(), data.getPath()));
				CommitInfo info = null;
				BlameCommit commitRef = displayLine.getCommitRef();

				if (commitRef != null) {
					info = commitRef.getInfo();
				}

				BlameDisplayRow displayRow = new BlameDisplayRow(shaded ? displayLine : null, info, isFirstOfRegion, odd, regionNumber, pathCommit, visible, diff, firstMatch, lastMatch);
				blameRows.add(displayRow);
				lastLine = displayRow;
				lastBlame = displayLine;
				active = diff;
			}
		}

		return blameRows;
	}

	private CompareContent buildOriginCompare(@NotNull BlameVersion data, @NotNull BlameSource source) {
		synchronized (source) {
			List<String> modLines = BlameVersion.formatLines(data, getCharset());
			BlameVersion parentData = data.getPrevious(true);
			if (parentData == null) {
				// Without parent data there are no old lines and no status, only the new lines.
				return new CompareContent(null, modLines, null, null, data.getCommit());
			}

			List<String> oldLines = BlameVersion.formatLines(parentData, getCharset());
			List<LineEdit> hunks = data.getEdits();

			OriginStatus status;
			// Without hunks no status is created and no inner-line changes are computed.
			if (hunks != null) {
				InlineChanges changes = null;
				try {
					long startMillis = System.currentTimeMillis();
					changes = InlineDiffEngine.compute(oldLines, modLines, true, hunks, getDiffOptions(), () -> {
						// The callback is polled during the inner-line computation and aborts it
						// by throwing once DURATION_LIMIT_MS has elapsed. With the default of 150,
						// a computation started at t=1000 ms is cancelled at the first poll at or
						// after t=1150. The catch below then leaves changes null.
						if (System.currentTimeMillis() - startMillis >= DURATION_LIMIT_MS) {
							throw new CancelledException();
						}
					}).get();
				} catch (CancelledException expected) {
					log.warn("Expensive inline-change detection postponed for " + data.getPath());
				}

				// The status is built even after cancellation, so hunks and both revisions are
				// always present and only the inner-line changes may be null.
				status = new OriginStatus(hunks, data.getPath(), parentData.getPath(), changes);
			} else {
				status = null;
			}

			return new CompareContent(oldLines, modLines, status, parentData.getCommit(), data.getCommit());
		}
	}

	/**
	 * Picks the best scored similarity candidate unless the in-place candidate scores at least as high.
	 * Without similarity candidates, the in-place candidate is preferred to the creation candidate.
	 */
	@Nullable
	private static ConfigLocation pickOriginCandidate(@NotNull List<ConfigLocation> candidates) {
		ConfigLocation editMatch = null;
		ConfigLocation creationMatch = null;
		List<ConfigLocation> simCandidates = new ArrayList<>();

		for (ConfigLocation candidate : candidates) {
			final OriginMatch target = candidate.getLocalTarget();
			if (target == null) {
				continue;
			}

			final MatchType type = target.getType();
			if (type == MatchType.IN_PLACE) {
				// At most one in-place and one creation candidate may be passed; a second one of
				// either type fails the check.
				check(editMatch == null);
				editMatch = candidate;
			} else if (type == MatchType.CREATION) {
				check(creationMatch == null);
				creationMatch = candidate;
			} else {
				check(type == MatchType.SIMILARITY);
				simCandidates.add(candidate);
			}

		}

		// Negating the comparison reverses the order VersionCompare.compare gives, so the first
		// element is the one treated as the best score below. Every similarity candidate must
		// carry a score, because assertStrict rejects a null one here.
		simCandidates.sort((lhs, rhs) -> -VersionCompare.compare(
			assertStrict(lhs.getLocalTarget()).getScore(),
			assertStrict(rhs.getLocalTarget()).getScore()
		));

		if (simCandidates.size() > 0) {
			ConfigLocation simMatch = simCandidates.get(0);
			// Ties go to the in-place candidate. With in-place 0.8 and the best similarity 0.8,
			// in-place wins; with similarity 0.85 it loses. An in-place candidate without a score
			// never wins against a similarity candidate.
			return editMatch != null &&
				editMatch.getLocalTarget().getScore() != null &&
				editMatch.getLocalTarget().getScore() >= assertStrict(assertStrict(simMatch.getLocalTarget()).getScore()) ? editMatch : simMatch;
		} else if (editMatch != null) {
			return editMatch;
		} else {
			return creationMatch;
		}
	}

	/**
	 * Returns true if there are fewer than two candidates, or if exactly one scored candidate has a
	 * score above 0.9 and no other scored candidate exists.
	 */
	private static boolean isDominantCandidate(List<ConfigLocation> locations) {
		// Zero or one candidate counts as dominant. computeOriginPriority returns null for an
		// empty list before it gets here.
		if (locations == null || locations.size() < 2) {
			return true;
		}

		List<ConfigLocation> accepted = new ArrayList<>();
		List<ConfigLocation> rejected = new ArrayList<>();

		for (ConfigLocation location : locations) {
			final OriginMatch target = location.getLocalTarget();
			if (target == null) {
				continue;
			}

			final Double score = target.getScore();
			if (score == null) {
				continue;
			}

			// The threshold is strict: a score of exactly 0.90 counts as rejected. Scores [0.95,
			// 0.5] give false, [0.95, null] give true, and two candidates without targets give
			// false because nothing is accepted.
			if (score > 0.90) {
				accepted.add(location);
			} else {
				rejected.add(location);
			}
		}

		return accepted.size() == 1 && rejected.isEmpty();
	}

}
