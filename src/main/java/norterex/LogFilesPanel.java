/*
 * Keeps the file list of a log window's Files view for one anchor: the working tree ("empty"
 * anchor), a commit, or none. setFiles stores new entries, saving and restoring a per-repository
 * selection when the repository changes. updateFiles then builds the visible entries, applies the
 * file matcher and replaces the view state, and updateSelection narrows that state to the tree's
 * focus directory and picks the rows to select. View flags are read from preferences in the
 * constructor, and their setters write them back and rebuild. fileTable, sashPanel, filterBar and
 * contentPanel are not set by the constructor, so most methods need them assigned first.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogFilesPanel implements LogViewOptions, Disposable {
  private static final Logger2 LOG = LogFactory.getLogger("log.files");

  /**
   * Notified by setFiles when the anchor changes; also handed to every toolbar action built in
   * configureLayout.
   */
  private final ChangeNotifier selectionListeners;
  /**
   * Notified after each updateSelectionState and after updateFilterState sees the tree filter
   * switch on or off.
   */
  private final ChangeNotifier filesListeners;
  /**
   * Notified only when showDirectories or viewRecursive really changes; the toggle and expand
   * actions listen to it.
   */
  private final ChangeNotifier dirtyListeners;

  /**
   * The directory tree beside the table; its focus file supplies the path filter while directories
   * are shown, and its file set is stored per repository.
   */
  final FileSelectionModel fileSelection;

  private final RepositoryModel repository;
  final ViewContext2 viewContext;
  final PreferenceStore prefs;
  final boolean multiSelect;
  final EventBus commitFilterModel;
  final DiffSettings actionContext;
  private final FileTreeModel fileTreeModel;
  private final ColumnConfig columnConfig;
  private final LoadSettings tableHost;
  private final LogFileTableUpdater fileTableView;
  final FilterField registry;
  private final TreeBuilder treeBuilder;
  @NotNull
  private final CommitFileSetCache selectionStore;
  /**
   * Starts as an empty selection with no repository and is replaced only by setFiles, so it never
   * holds null after construction.
   */
  private FileSelection files;
  /**
   * Set by requestRefresh and cleared by setFiles; applyDirtyFlag mirrors it onto the tree and the
   * table.
   */
  private boolean refreshPending;
  @Nullable
  Anchor anchor;
  @Nullable
  private FileSelection2 selection;
  /**
   * The paths sent with that selection; comparing them lets setSelection skip a repeat update.
   */
  private List selectedFiles;
  @Nullable
  private FileSelectionSummary selectionSummary;
  /**
   * The table selection seen by the last updateSelectionState, used to tell whether a single
   * selected row is new.
   */
  private List selectedEntries;
  private boolean viewUnchanged;
  private boolean viewUnchangedAssumed;
  private boolean viewUnversioned;
  private boolean viewIgnored;
  private boolean viewRenameSources;
  private boolean viewSkipped;
  private boolean showDirectories;
  private boolean viewRecursive;
  SashPanel sashPanel;
  FileTableBackend fileTable;
  /**
   * Marks a run of updateFiles, whose assertion forbids re-entering it from a listener called
   * during the rebuild.
   */
  boolean updating;
  FilterBar filterBar;
  ContentPanel contentPanel;
  /**
   * When non-null, updateFiles shows only entries it matches.
   */
  @Nullable
  FileMatcher fileMatcher;
  ColumnUpdater selectionUpdater;
  private ContentBuilder contentBuilder;
  /**
   * Copy of the tree's filtering flag as of the last updateFilterState; selectFile clears it, and
   * the focus and file getters test it.
   */
  private boolean hasSelectionFilter;
  /**
   * Replaced by every updateFiles; updateSelection then rewrites its root in place.
   */
  LogViewState state;
  @Nullable
  private Anchor previousStateMode;
  /**
   * Taken from the table's scope only while the anchor is EMPTY; otherwise the last value,
   * initially mixed, stays.
   */
  private ScopeMode selectionMode;
  @Nullable
  private Holder<Identity> identity;

  /**
   * The tree model, the table updater and the tree builder all receive this panel before the view
   * flags are read from preferences. Only viewUnversioned and viewRecursive default to true; every
   * other flag defaults to false.
   */
  public LogFilesPanel(@NotNull final RepositoryModel repository, @NotNull final FileTreeModel fileTreeModel, @NotNull final TreeModelStore selectionStore, @NotNull final HandleSource handleSource, @NotNull final TaskRunner taskRunner, @NotNull final Options options, @NotNull final ViewContext2 viewContext, final boolean multiSelect, @NotNull final EventBus commitFilterModel, final HostingProviders treeSource, @NotNull final DiffSettings actionContext, @NotNull final Control control, @NotNull final ColumnConfig columnConfig, @NotNull final LoadSettings tableHost) {
    this.selectionListeners = new ChangeNotifier();
    this.filesListeners = new ChangeNotifier();
    this.dirtyListeners = new ChangeNotifier();
    this.files = FileSelection.empty(null);
    this.selectedEntries = new ArrayList();
    this.state = LogViewState.EMPTY;
    this.selectionMode = ScopeMode.mixed;
    this.fileSelection = new FileSelectionModel(this, SelectionDefaults.DEFAULT);
    this.repository = repository;
    this.viewContext = viewContext;
    this.prefs = viewContext.getPrefs();
    this.multiSelect = multiSelect;
    this.commitFilterModel = commitFilterModel;
    this.actionContext = actionContext;
    this.fileTreeModel = fileTreeModel;
    this.columnConfig = columnConfig;
    this.tableHost = tableHost;
    // Only the file-set cache of the given store is kept.
    this.selectionStore = selectionStore.getFileSets();
    this.fileTableView = new LogFileTableUpdater(this, fileTreeModel, handleSource, taskRunner, options, control);
    this.treeBuilder = new TreeBuilder(this, treeSource);
    this.registry = FilterField.create();
    this.viewUnchanged = this.prefs.getBoolean("git.log.viewUnchanged", false);
    this.viewUnchangedAssumed = this.prefs.getBoolean("git.log.viewUnchangedAssumed", false);
    this.viewUnversioned = this.prefs.getBoolean("git.log.viewUnversioned", true);
    this.viewIgnored = this.prefs.getBoolean("git.log.viewIgnored", false);
    this.viewRenameSources = this.prefs.getBoolean("git.log.viewRenameSources", false);
    this.viewSkipped = this.prefs.getBoolean("git.log.viewSkipped", false);
    this.showDirectories = this.prefs.getBoolean("git.log.showDirectories", false);
    this.viewRecursive = this.prefs.getBoolean("git.log.viewRecursive", true);
    this.selectedFiles = Collections.emptyList();
  }

  @Override
  public boolean getViewUnchanged() {
    return this.viewUnchanged;
  }

  @Override
  public boolean getViewUnchangedAssumed() {
    return this.viewUnchangedAssumed;
  }

  @Override
  public boolean getViewUnversioned() {
    return this.viewUnversioned;
  }

  @Override
  public boolean getViewIgnored() {
    return this.viewIgnored;
  }

  @Override
  public boolean getViewRenameSources() {
    return this.viewRenameSources;
  }

  @Override
  public boolean getViewSkipped() {
    return this.viewSkipped;
  }

  /**
   * Delegates to the file table, so fileTable must be assigned before this is called.
   */
  @Override
  public boolean isDisposed() {
    return this.fileTable.isDisposed();
  }

  @NotNull
  public LoadSettings getTableHost() {
    return this.tableHost;
  }

  public PanelBase createContent(final ContentSource context) {
    return new LogFilesPanel2(this, "files", Layouts.defaults(), context);
  }

  /**
   * The popup menu goes on the directory tree, while the reload task and the commit popup go on
   * the file table, which must already exist.
   */
  public void initActions(@NotNull final FileMenuSource source, @NotNull final ToolRegistry toolRegistry, @NotNull final TreeSorter sorter, @NotNull final FilesSource fileViewModel, final FilterState filterState, final StateSource stateSource, final NodeSource nodeSource, final ToolActionFactory menuEvents) {
    this.fileSelection.add(new FilePopupMenu(this, source.getOwner(), toolRegistry, menuEvents));
    final EntryRequest entryRequest = new EntryRequest(fileViewModel, filterState, stateSource, nodeSource, sorter);
    this.fileTable.add(new ReloadTask(this, entryRequest, source));
    this.fileTable.add(new CommitFilePopupMenu(this, source.getOwner(), toolRegistry, menuEvents, fileViewModel, menuEvents));
  }

  @Nullable
  public FileSelection2 getSelection() {
    return this.selection;
  }

  /**
   * Only a commit anchor yields a commit; a working-tree selection or no selection gives null.
   */
  @Nullable
  public CommitId getSelectedCommitInfo() {
    if (this.selection == null) {
      return null;
    }
    final Anchor selectionAnchor = this.selection.getAnchor();
    return (selectionAnchor instanceof CommitAnchor) ? ((CommitAnchor) selectionAnchor).getCommit() : null;
  }

  @Nullable
  public CommitId getAnchorCommit() {
    // Null for the EMPTY anchor and when no files have been set.
    return (this.anchor instanceof CommitAnchor) ? ((CommitAnchor) this.anchor).getCommit() : null;
  }

  @Nullable
  public Anchor getAnchor() {
    return this.anchor;
  }

  @Nullable
  public FileSelectionSummary getSelectionSummary() {
    return this.selectionSummary;
  }

  /**
   * Runs on the application thread and does nothing until the repository has a node cache. When
   * the cache is in directory mode and exactly one path is passed, that path is replaced by the
   * table's focused file, or by nothing if no row has focus. An unchanged selection with equal
   * paths returns early, so the updater is not restarted.
   */
  public void setSelection(@NotNull final FileSelection2 selection, @NotNull final List list) {
    ApplicationThread.assertThread();
    final LogGraphCache nodeCache = this.repository.getNodeCache();
    if (nodeCache == null) {
      return;
    }
    final boolean isDirectory = nodeCache.getMode() == FileType.DIRECTORY;
    final List paths = new ArrayList();
    if (list.size() == 1 && isDirectory) {
      final FileEntry focus = this.fileTable.getFocus();
      if (focus != null) {
        paths.add(focus.getPath());
      }
    } else {
      paths.addAll(list);
    }
    if (Objects.equals(selection, this.selection) && Objects.equals(paths, this.selectedFiles)) {
      return;
    }
    this.selection = selection;
    this.selectedFiles = paths;
    final NodeCacheEntry log = nodeCache.getLog();
    // The updater receives the node map of the cache's log together with the stored selection and
    // paths.
    this.fileTableView.update(log.getNodeMap(), selection, paths);
  }

  /**
   * Shows the files of a log details selection: the working tree or one commit, compared with the
   * base revision when the selection has one.
   */
  public void showSelection(@NotNull final CommitSelection selection, @NotNull final List list) {
    final CommitRevision base = selection.getBase();
    // The selection's ref becomes the shown anchor; the base, when present, becomes the anchor it
    // is compared with.
    this.setSelection(new FileSelection2(toAnchor(selection.getRef()), (base != null) ? (CommitAnchor) toAnchor(base) : null), list);
  }

  private static Anchor toAnchor(@NotNull final CommitRef ref) {
    // Any ref other than the working-tree constant must be a CommitRevision, since it is cast to
    // one to get the commit id.
    return (ref == CommitRef.WORKING_TREE) ? Anchor.WORKING : new CommitAnchor(((CommitRevision) ref).getCommit().getId());
  }

  /**
   * Lists the working tree's files again when the working tree is shown; a commit's files do not
   * change.
   */
  public void refreshWorkingTree() {
    if (this.selection != null && this.selection.getAnchor() == Anchor.WORKING) {
      // Reruns the updater with the stored selection and paths.
      this.reloadNodes();
    }
  }

  /**
   * The identity of the shown repository's configuration, as the log window last set it.
   */
  public void setIdentity(@NotNull final Holder<Identity> identity) {
    this.identity = identity;
  }

  @Nullable
  public FileTableBackend getFileTable() {
    return this.fileTable;
  }

  /**
   * The Files pane of the log window: the file tree and file table of this panel.
   */
  @NotNull
  public Pane createPane(@NotNull final PaneRegistry registry) {
    // One content object is made per pane and shared by everything its control builds.
    final PanelBase content = this.createContent(null);
    return new Pane("files", "Files", registry) {
      @Override
      @NotNull
      protected Control createControl(@NotNull final Composite parent) {
        // the files above, their header (file filter and the view's check actions) on top; the
        // header is made second, as its filter editor listens to the file table
        final Composite pane = Layouts.createComposite(parent);
        final Control files = content.createControl(pane);
        Layouts.fill(files);
        final Control header = content.createPanel(pane);
        Layouts.configure(header);
        header.moveAbove(files);
        // configureLayout must run before relayout, because relayout hands contentBuilder to the
        // content panel.
        configureLayout(null);
        relayout();
        return pane;
      }
    };
  }

  public void clearSelection() {
    this.selection = null;
    // selectedFiles is kept, so a later setSelection with the same paths still counts as a change
    // because the selection is now null.
    this.fileTableView.update(null, null, Collections.emptyList());
    // The filter bar is made with the Files pane's control, which a window may never show.
    if (this.filterBar != null) {
      this.filterBar.setFilter((FilterModel) null);
    }
  }

  /**
   * Marks the shown files stale until the next setFiles; applyDirtyFlag then hides the tree and
   * marks the table not current.
   */
  public void requestRefresh() {
    ApplicationThread.assertThread();
    this.refreshPending = true;
    this.applyDirtyFlag();
  }

  /**
   * When the repository differs, the old repository's entries, tree focus path, table selection
   * and tree files are stored under it, and any snapshot for the new repository is fetched. With
   * the same repository no snapshot is used, so updateSelection keeps the current rows by path.
   * Selection listeners and relayout run only when the anchor changes; a null anchor following
   * null counts as unchanged.
   */
  public void setFiles(@NotNull final FileSelection files, @Nullable final Anchor anchor, @Nullable final FileEntry fileEntry) {
    Assertions.check(anchor == null || anchor == Anchor.EMPTY || anchor instanceof CommitAnchor);
    LogFilesPanel.LOG.info("Set " + files.entries.size() + " files (anchor=" + anchor + ";preferredSelectionFile=" + fileEntry + ")");
    final Anchor previousAnchor = this.anchor;
    CommitFileSet commitFileSet;
    if (!ClientRequest.matches(this.files.repository, files.repository)) {
      if (this.files.repository != null) {
        final FocusFile focusFile = this.fileSelection.getFocusFile();
        // updateFiles reuses this snapshot only if its entry paths equal the new entries' paths in
        // the same order.
        this.selectionStore.put(this.files.repository, new CommitFileSet(toPaths(this.files.entries), (focusFile != null) ? focusFile.getPath() : null, new HashSet(toPaths(this.fileTable.getSelection())), new HashSet(toPaths(this.fileSelection.getFiles()))));
      }
      commitFileSet = ((files.repository != null) ? this.selectionStore.get(files.repository) : null);
    } else {
      commitFileSet = null;
    }
    this.files = files;
    this.refreshPending = false;
    this.anchor = anchor;
    // Clearing the pending refresh before the rebuild shows the tree and marks the table current
    // again.
    this.applyDirtyFlag();
    this.updateFiles(fileEntry, commitFileSet);
    this.fileTable.refresh();
    if (!Objects.equals(previousAnchor, anchor)) {
      this.selectionListeners.notify(this);
      this.relayout();
    }
  }

  public void reset() {
    // Cancels work the table updater still has queued.
    this.fileTableView.cancel();
  }

  public void configureLayout(final Toolbar2 toolbar) {
    // The select action exists only when the file table is an ActionSourceTable; the other actions
    // are built here once and reused by each relayout.
    final LoggingInit selectAction = (this.fileTable instanceof ActionSourceTable) ? ((ActionSourceTable) this.fileTable).createAction(this.selectionListeners) : null;
    final LoggingInit configAction = ColumnBuilders.createConfigAction(this, this.selectionListeners);
    final LoggingInit viewAction = ColumnBuilders.createViewAction(this, this.selectionListeners);
    final LoggingInit tagAction = ColumnBuilders.createTagAction(this, this.selectionListeners);
    final LoggingInit stateAction = ColumnBuilders.createStateAction(this, this.selectionListeners);
    final LoggingInit showAction = ColumnBuilders.createShowAction(this, this.selectionListeners);
    final LoggingInit toggleAction = ColumnBuilders.createToggleAction(this, this.selectionListeners);
    final ToggleAction toggleAction2 = new ToggleAction(this, this.dirtyListeners);
    final ExpandAction expandAction = new ExpandAction(this, this.dirtyListeners);
    // Adds in order: the select action if any, the toggle and expand actions, then the six column
    // actions, with add(false) before each of the last two groups.
    this.contentBuilder = (builder -> {
      if (selectAction != null) {
        builder.add(selectAction);
      }
      builder.add(false);
      builder.add(toggleAction2);
      builder.add(expandAction);
      builder.add(false);
      builder.add(configAction);
      builder.add(viewAction);
      builder.add(tagAction);
      builder.add(stateAction);
      builder.add(showAction);
      builder.add(toggleAction);
      builder.setDefault(null);
    });
  }

  public void relayout() {
    // The toolbar is made with the Files pane's control, which a window may never show.
    if (this.contentPanel == null) {
      return;
    }
    this.contentPanel.setContent(false, this.contentBuilder);
    this.contentPanel.getComponent().requestLayout();
    // Besides requesting its own layout, the toolbar's component lays out the composite three
    // parents up.
    this.contentPanel.getComponent().getParent().getParent().getParent().layout();
  }

  public void setFilter(final FilterModel filter) {
    // Unlike clearSelection, this assumes the filter bar already exists.
    this.filterBar.setFilter(filter);
    this.filterBar.refresh();
  }

  public void reloadNodes() {
    // Does nothing until a node cache exists; otherwise reruns the updater with the stored
    // selection and paths.
    final LogGraphCache nodeCache = this.repository.getNodeCache();
    if (nodeCache == null) {
      return;
    }
    final NodeCacheEntry log = nodeCache.getLog();
    this.fileTableView.update(log.getNodeMap(), this.selection, this.selectedFiles);
  }

  /**
   * Each view setter writes its flag to preferences immediately, then rebuilds without a preferred
   * file or snapshot, so updateSelection keeps the current rows by path.
   */
  public void setViewUnchanged(final boolean viewUnchanged) {
    this.viewUnchanged = viewUnchanged;
    this.prefs.setBoolean("git.log.viewUnchanged", viewUnchanged);
    this.updateFiles(null, null);
  }

  public void setViewUnchangedAssumed(final boolean viewUnchangedAssumed) {
    this.viewUnchangedAssumed = viewUnchangedAssumed;
    this.prefs.setBoolean("git.log.viewUnchangedAssumed", viewUnchangedAssumed);
    this.updateFiles(null, null);
  }

  public void setViewUnversioned(final boolean viewUnversioned) {
    this.viewUnversioned = viewUnversioned;
    this.prefs.setBoolean("git.log.viewUnversioned", viewUnversioned);
    this.updateFiles(null, null);
  }

  public void setViewIgnored(final boolean viewIgnored) {
    this.viewIgnored = viewIgnored;
    this.prefs.setBoolean("git.log.viewIgnored", viewIgnored);
    this.updateFiles(null, null);
  }

  public void setViewRenameSources(final boolean viewRenameSources) {
    this.viewRenameSources = viewRenameSources;
    this.prefs.setBoolean("git.log.viewRenameSources", viewRenameSources);
    this.updateFiles(null, null);
  }

  public void setViewSkipped(final boolean viewSkipped) {
    this.viewSkipped = viewSkipped;
    this.prefs.setBoolean("git.log.viewSkipped", viewSkipped);
    this.updateFiles(null, null);
  }

  public boolean isShowDirectories() {
    return this.showDirectories;
  }

  /**
   * Acts only on a real change: notifies dirty listeners, rebuilds with the new root rule, then
   * lets applySashWeights show or hide the tree.
   */
  public void setShowDirectories(final boolean showDirectories) {
    if (this.showDirectories == showDirectories) {
      return;
    }
    this.showDirectories = showDirectories;
    this.prefs.setBoolean("git.log.showDirectories", showDirectories);
    this.dirtyListeners.notify(this);
    this.updateFiles(null, null);
    this.applySashWeights();
  }

  public boolean isViewRecursive() {
    return this.viewRecursive;
  }

  /**
   * Acts only on a real change; the flag decides in updateSelection whether only direct children
   * of the focus directory are listed.
   */
  public void setViewRecursive(final boolean viewRecursive) {
    if (this.viewRecursive == viewRecursive) {
      return;
    }
    this.viewRecursive = viewRecursive;
    this.prefs.setBoolean("git.log.viewRecursive", viewRecursive);
    this.dirtyListeners.notify(this);
    this.updateFiles(null, null);
  }

  public LoggingInit getFilterContributions() {
    return this.filterBar.getAction();
  }

  public Supplier<Set<Object>> getRefSupplier() {
    // The set is computed when the supplier is called, from whatever state and filter are current
    // then. Entries are cast to TreeFileEntry; each entry the current filter accepts adds its file
    // key, and a detected rename also adds its source, so one renamed file contributes two keys.
    return (() -> {
      final List<TreeFileEntry> entries = (List<TreeFileEntry>) this.state.entries;
      final Set<Object> keys = new HashSet<Object>(entries.size());
      final FileFilter current = FilterRegistry.getCurrent();
      for (final TreeFileEntry item : entries) {
        if (!current.accepts(item.getFilePath(), item.getHead(), item.isDirectory())) {
          continue;
        }
        keys.add(item.getFileKey());
        final DetectedRename rename = item.getRename();
        if (rename == null) {
          continue;
        }
        keys.add(rename.getSource());
      }
      return keys;
    });
  }

  public void refreshView() {
    this.fileTable.refresh();
  }

  public void addFilesListener(@NotNull final StoreListener storeListener) {
    this.filesListeners.add(storeListener);
  }

  @Nullable
  public FocusFile getFocusFile() {
    // Non-null only while directories are shown and the tree filters the table.
    return (this.showDirectories && this.hasSelectionFilter) ? this.fileSelection.getFocusFile() : null;
  }

  @NotNull
  public List getFiles(final boolean b) {
    // Under the same condition that makes getFocusFile non-null, a true argument yields no files.
    if (this.showDirectories && this.hasSelectionFilter && b) {
      return Collections.emptyList();
    }
    return this.fileTable.getSelection();
  }

  @Nullable
  public FileEntry getFirstFile(final boolean b) {
    return (this.showDirectories && this.hasSelectionFilter && b) ? null : this.fileTable.getFocus();
  }

  public int getFileCount() {
    return this.fileTable.getCount();
  }

  public List<FileEntry> getSelectedFiles() {
    return this.fileTable.getFiles();
  }

  public void selectFile(final FileEntry fileEntry) {
    this.fileTable.setFocus(fileEntry);
    // Focusing a file ends the tree-filter state; scrolling to the focus happens only when that
    // state was on.
    if (this.hasSelectionFilter) {
      this.hasSelectionFilter = false;
      this.fileTable.scrollToFocus();
    }
  }

  @NotNull
  RepoPath getPathFilter() {
    return this.state.root;
  }

  public ScopeMode getSelectionMode() {
    return this.selectionMode;
  }

  /**
   * With one selected row, the summary is rebuilt only when that row was not already selected, no
   * summary exists, or its anchor or scope differ; otherwise it is kept. Zero or several rows
   * clear the summary. Files listeners are told in every case.
   */
  final void updateSelectionState() {
    final List selection = this.fileTable.getSelection();
    if (this.anchor == Anchor.EMPTY) {
      this.selectionMode = this.fileTable.getScope();
    }
    if (selection.size() == 1) {
      final FileEntry fileEntry = (FileEntry) selection.iterator().next();
      final ScopeMode scopeFor = FileSelectionSummary.scopeFor(fileEntry, this.selectionMode);
      if (!this.selectedEntries.contains(fileEntry) || this.selectionSummary == null || this.selectionSummary.getAnchor() != this.anchor || this.selectionSummary.getScope() != scopeFor) {
        this.selectionSummary = FileSelectionSummary.create(fileEntry, this.selectionMode);
      }
    } else {
      this.selectionSummary = null;
    }
    this.selectedEntries = selection;
    this.filesListeners.notify(this);
  }

  final void updateFilterState() {
    final boolean filtering = this.fileSelection.isFiltering();
    // Listeners hear only a real switch of the tree's filtering flag.
    if (this.hasSelectionFilter == filtering) {
      return;
    }
    this.hasSelectionFilter = filtering;
    this.filesListeners.notify(this);
  }

  /**
   * Chooses the rows to prefer first: a matching snapshot gives its selected paths, tree root and
   * ignored set; otherwise a preferred file gives just its path; otherwise nothing, so the old
   * selection is kept. The updating flag is cleared in finally, even when building throws.
   */
  void updateFiles(@Nullable final FileEntry fileEntry, @Nullable final CommitFileSet fileSet) {
    if (this.files == null) {
      return;
    }
    Assertions.check(!this.updating);
    this.updating = true;
    try {
      LogFilesPanel.LOG.info("Update files (preferredSelection=" + fileEntry + ")");
      Set<RepoPath> selected;
      RepoPath selected2;
      Set<RepoPath> ignored;
      if (fileSet != null && fileSet.entries.equals(toPaths(this.files.entries))) {
        selected = new HashSet<RepoPath>(fileSet.selectedKeys);
        selected2 = fileSet.root;
        ignored = fileSet.ignoredKeys;
      } else if (fileEntry != null) {
        selected = Collections.singleton(fileEntry.getPath());
        selected2 = null;
        ignored = Collections.emptySet();
      } else {
        selected = null;
        selected2 = null;
        ignored = Collections.emptySet();
      }
      final List allEntries = new ArrayList();
      final List visibleEntries = new ArrayList();
      final List entries = this.files.entries;
      SelectionRange range;
      // The EMPTY anchor builds the tree, which fills both lists and returns the range. For a
      // commit every entry goes into allEntries, and each entry is cast to FileRow so unchanged
      // rows can be hidden unless viewUnchanged is set. With 10 entries of which 3 are unchanged
      // and hidden, the range is of(0, 3, 0).
      if (this.anchor == Anchor.EMPTY) {
        range = this.treeBuilder.build(new EmptyFileSource(entries), visibleEntries, allEntries, true, new HashMap());
      } else {
        allEntries.addAll((Collection) entries);
        for (final FileEntry entry : (List<FileEntry>) entries) {
          if (((FileRow) entry).getStatus() == ChangeStatus.UNCHANGED && !this.viewUnchanged) {
            continue;
          }
          visibleEntries.add(entry);
        }
        range = SelectionRange.of(0, entries.size() - visibleEntries.size(), 0);
      }
      Collection<Object> highlights = new HashSet();
      List shownEntries;
      // Visible matches come first; matching entries that were hidden are appended after them.
      // Those hidden matches are highlighted only when at least one visible entry matched, so if
      // none matched they show without highlight.
      if (this.fileMatcher != null) {
        final Set<Object> matched = new HashSet<Object>();
        shownEntries = new ArrayList();
        for (final FileEntry entry : (List<FileEntry>) visibleEntries) {
          if (!this.fileMatcher.matches(entry)) {
            continue;
          }
          shownEntries.add(entry);
          matched.add(entry);
        }
        boolean hasMatches = shownEntries.size() > 0;
        for (final FileEntry entry : (List<FileEntry>) allEntries) {
          if (matched.contains(entry) || !this.fileMatcher.matches(entry)) {
            continue;
          }
          shownEntries.add(entry);
          if (!hasMatches) {
            continue;
          }
          highlights.add(entry);
        }
      } else {
        shownEntries = visibleEntries;
      }
      this.fileSelection.update(shownEntries, this.files.entryMap, selected2, ignored, this.fileMatcher != null, this.anchor);
      // The old mode is saved before the state is replaced, and the new state keeps the old root
      // for updateSelection to compare.
      this.previousStateMode = this.state.mode;
      this.state = new LogViewState(this.anchor, this.state.root, range, allEntries.size(), highlights, shownEntries);
      this.updateSelection(selected);
    } finally {
      this.updating = false;
    }
  }

  private void updateSelection(@Nullable final Set preferredPaths) {
    final Set<RepoPath> selectedPaths = new HashSet<RepoPath>();
    // Previous files and selection are copied before fileTable.update replaces them, and the
    // previous mode was kept by updateFiles before the state was replaced, because the fallback
    // below needs the old order.
    final List<FileEntry> previousFiles = new ArrayList<FileEntry>(this.fileTable.getFiles());
    final Anchor previousMode = this.previousStateMode;
    final List<FileEntry> previousSelection = new ArrayList<FileEntry>(this.fileTable.getSelection());
    for (final FileEntry fileEntry : previousSelection) {
      selectedPaths.add(fileEntry.getPath());
    }
    LogFilesPanel.LOG.info("  ... current selection: " + selectedPaths);
    final RepoPath root = this.state.root;
    // The root is the tree's focus path while directories are shown, else ROOT. Non-recursive
    // directory view keeps only direct children of that root, the ROOT keeps every entry, and any
    // other root keeps entries beneath it.
    this.state.root = (this.showDirectories ? this.getCurrentPathFilter() : RepoPath.ROOT);
    List<FileEntry> entries;
    if (!this.viewRecursive && this.showDirectories) {
      entries = new ArrayList<FileEntry>();
      for (final FileEntry entry : (List<FileEntry>) this.state.entries) {
        if (this.state.root.equals(entry.getPath().getParent())) {
          entries.add(entry);
        }
      }
    } else if (this.state.root.isRoot()) {
      entries = (List<FileEntry>) this.state.entries;
    } else {
      entries = new ArrayList<FileEntry>();
      for (final FileEntry entry : (List<FileEntry>) this.state.entries) {
        if (this.state.root.contains(entry.getPath())) {
          entries.add(entry);
        }
      }
    }
    // The table is told whether the root changed since the last update.
    final boolean wasChanged = !Objects.equals(this.state.root, root);
    final int fileCount = (this.files != null) ? this.files.entries.size() : 0;
    // The no-match message is shown only when there are files that the filter could have matched.
    this.fileTable.update(entries, this.state.keys, wasChanged, (fileCount > 0) ? "No file matches the filter." : null);
    final Set<FileEntry> toSelect = new HashSet<FileEntry>(this.fileTable.getSelection());
    // Preferred paths win only if every one is still listed; with preferred {a, b} and only a
    // listed, the previous selection is restored by path instead.
    if (preferredPaths != null && new HashSet<Object>(toPaths(entries)).containsAll(preferredPaths)) {
      for (final FileEntry entry : entries) {
        if (!preferredPaths.contains(entry.getPath())) {
          continue;
        }
        toSelect.add(entry);
      }
    } else {
      for (final FileEntry entry : entries) {
        if (!selectedPaths.contains(entry.getPath())) {
          continue;
        }
        toSelect.add(entry);
      }
      // the selected files vanished: fall back to a neighbour of the old selection
      if (selectedPaths.size() > 0 && toSelect.isEmpty() && this.state.mode == previousMode && this.state.mode == Anchor.EMPTY) {
        RepoPath path = null;
        // Every selected index sets the path, so the last selected file decides: its next file, or
        // its previous one if it was last. With old files [a, b, c] and c selected, b is chosen;
        // with a and b selected, c is chosen.
        for (int i = 0; i < previousFiles.size(); ++i) {
          if (previousSelection.contains(previousFiles.get(i))) {
            if (i < previousFiles.size() - 1) {
              path = previousFiles.get(i + 1).getPath();
            } else if (i > 0) {
              path = previousFiles.get(i - 1).getPath();
            }
          }
        }
        if (path != null) {
          for (final FileEntry entry : entries) {
            if (entry.getPath().equals(path)) {
              toSelect.add(entry);
            }
          }
        }
      }
    }
    LogFilesPanel.LOG.info("  ... files to select: " + toSelect);
    this.fileTable.select(toSelect);
    // The updater, when set, receives the new state's filter and limit.
    if (this.selectionUpdater != null) {
      this.selectionUpdater.update(this.state.filter, this.state.limit);
    }
  }

  final RepoPath getCurrentPathFilter() {
    final FocusFile focusFile = this.fileSelection.getFocusFile();
    // The tree's focus path, or ROOT when nothing in the tree has focus.
    return (focusFile != null) ? focusFile.getPath() : RepoPath.ROOT;
  }

  /**
   * When the panel is taller than wide and oriented 256, the orientation flips to 512 and loads
   * the "Vertical" weights. When it is at least as wide as tall and oriented 512, it flips to 256
   * with the "Horizontal" weights. Otherwise the orientation stays and loads its matching weights;
   * all default to 200 and 400. Weights and orientation are set only when they differ.
   */
  private void applySashWeights() {
    final Point size = this.sashPanel.getSize();
    final int[] weights = this.sashPanel.getWeights();
    final int currentTreeWeight = weights[0];
    final int currentTableWeight = weights[1];
    final int orientation = this.sashPanel.getOrientation();
    // True when neither side of the sash is hidden.
    final boolean visibleItems = this.sashPanel.getHidden() == null;
    int newOrientation = orientation;
    int treeWeight;
    int tableWeight;
    if (size.x < size.y && orientation == 256) {
      newOrientation = 512;
      treeWeight = this.prefs.getInt("git.log.files.treeSashWeightVertical", 200);
      tableWeight = this.prefs.getInt("git.log.files.tableSashWeightVertical", 400);
    } else if (size.x >= size.y && orientation == 512) {
      newOrientation = 256;
      treeWeight = this.prefs.getInt("git.log.files.treeSashWeightHorizontal", 200);
      tableWeight = this.prefs.getInt("git.log.files.tableSashWeightHorizontal", 400);
    } else if (orientation == 512) {
      treeWeight = this.prefs.getInt("git.log.files.treeSashWeightVertical", 200);
      tableWeight = this.prefs.getInt("git.log.files.tableSashWeightVertical", 400);
    } else {
      Assertions.check(orientation == 256);
      treeWeight = this.prefs.getInt("git.log.files.treeSashWeightHorizontal", 200);
      tableWeight = this.prefs.getInt("git.log.files.tableSashWeightHorizontal", 400);
    }
    if (newOrientation != orientation) {
      this.sashPanel.setOrientation(newOrientation);
    }
    if (treeWeight != currentTreeWeight || tableWeight != currentTableWeight) {
      this.sashPanel.setWeights(new int[]{treeWeight, tableWeight});
    }
    // Acts only when the directory setting disagrees with what the sash shows; the table takes
    // focus when the tree is hidden while it was filtering.
    if (this.showDirectories != visibleItems) {
      final boolean filtering = this.fileSelection.isFiltering();
      this.sashPanel.setSecond(this.showDirectories ? null : this.fileTable.getControl());
      if (!this.showDirectories && filtering) {
        this.fileTable.focusTable();
      }
      this.fileSelection.getControl().setVisible(this.showDirectories);
      this.sashPanel.layout(false);
    }
  }

  private void applyDirtyFlag() {
    // The tree is displayed exactly when no refresh is pending, and setDisplayed is called only to
    // change it.
    if (this.refreshPending == this.fileSelection.isDisplayed()) {
      this.fileSelection.setDisplayed(!this.refreshPending);
    }
    this.fileTable.setCurrent(!this.refreshPending);
  }

  /**
   * Keeps the order of the collection, which makes the snapshot comparison in updateFiles
   * order-sensitive.
   */
  private static List toPaths(final Collection collection) {
    final List<RepoPath> list = new ArrayList<RepoPath>();
    for (final FileEntry fileNode : (Collection<FileEntry>) collection) {
      list.add(fileNode.getPath());
    }
    return list;
  }

  static void updateLayout(final LogFilesPanel panel) {
    // Gives code outside the panel a way to rerun the private sash layout.
    panel.applySashWeights();
  }
}
