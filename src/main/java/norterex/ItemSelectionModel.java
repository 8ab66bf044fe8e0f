package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Derives, on the UI thread, the selected repositories and per-mode states from the tree
 * selection. Valid repositories are primary, others nested; any nested item empties the detail
 * states.
 */
public final class ItemSelectionModel extends AbstractSelection implements SelectionModel {

    /** The selection list implementation. */
    private final ListView view;
    /** The repository prefs. */
    private final ItemPrefs prefs;
    /** The event source. */
    private final EventSource eventSource;
    /** The selection mode. */
    private final ModeSource mode;

    // selection
    /** Whether directories are selected. */
    private boolean showDirectories;
    /** Whether files are selected. */
    private boolean showFiles;
    /** Whether changes are selected. */
    private boolean showChanges;
    /** Whether branches are selected. */
    private boolean showBranches;
    /** Whether the outgoing commit log is selected. */
    private boolean showOutgoing;
    /** Whether the commit message is selected. */
    private boolean showMessage;

    /** Nested selected items. */
    private Set nestedItems = Collections.emptySet();
    /** Current/direct selected items. */
    private Set primaryItems = Collections.emptySet();
    /** Repositories collected from the selected nodes. */
    private Set collectedItems = Collections.emptySet();

    // model
    /** The change list state. */
    private ChangeListState changeList = ChangeListState.EMPTY;
    /** The branch list state. */
    private BranchListState branchList = BranchListState.EMPTY;
    /** The status state. */
    private StatusState statusState = StatusState.EMPTY;
    /** The stash state. */
    private StashStateInfo stashState = StashStateInfo.EMPTY;
    /** The diff state. */
    private DiffStateInfo diffState = DiffStateInfo.EMPTY;

    /**
     * Create a selection model.
     *
     * @param view        The selection list
     * @param prefs       The repository preferences
     * @param eventSource The item event source
     * @param mode        The selection mode
     */
    public ItemSelectionModel(
            @NotNull ListView view,
            @NotNull ItemPrefs prefs,
            @NotNull EventSource eventSource,
            @NotNull ModeSource mode
    ) {
        super(view.getModelRoot());

        this.view = view;
        this.prefs = prefs;
        this.eventSource = eventSource;
        this.mode = mode;

        // Mode and view changes refresh at once; event source and prefs listeners are only added
        // by bindListeners.
        mode.addListener(() -> refresh());
        view.addListener((Runnable) () -> refresh());
    }

    /**
     * Get the change list state.
     *
     * @return The change list state.
     */
    @Override
    public @NotNull ChangeListState getChangeList() {
        return changeList;
    }

    public @NotNull BranchListState getBranchList() {
        return branchList;
    }

    /**
     * Refresh the current selection.
     */
    @Override
    public void refresh() {
        // Must run on the UI thread because it reads the view and rewrites every state field.
        ApplicationThread.assertUiThread();

        // New sets rather than cleared ones, so unmodifiable views handed out earlier keep their
        // old content.
        primaryItems = new HashSet();
        nestedItems = new HashSet();
        collectedItems = new HashSet();

        showDirectories = false;
        showFiles = false;
        showChanges = false;
        showBranches = false;
        showOutgoing = false;
        showMessage = false;


        boolean selectable = true;
        // A disposed view returns with empty sets and false flags, while the previous states stay
        // and super.refresh is skipped.
        if (view.isDisposed()) return;

        {
            // At most one flag becomes true; an unknown or null mode leaves all of them false.
            final String uid = mode.getMode();
            showDirectories = "directories".equals(uid);
            showFiles = "files".equals(uid);
            showChanges = "changes".equals(uid);
            showBranches = "branches".equals(uid);
            showOutgoing = "outgoing".equals(uid);
            showMessage = "message".equals(uid);
        }

        final Set set = view.getSelectedNodes();
        for (RepositoryNode node : (Set<RepositoryNode>) set) {
            final RepoNodeValue value = (RepoNodeValue) node.getValue();
            if (value != null) {
                final RepositoryNode parent = node.getParent();
                // A repository node without a parent is skipped entirely.
                if (parent == null) continue;

                // The item is sorted by validity, while the parent's repository is what gets
                // collected.
                collect((ScannedRepo) value.getItem());
                collectedItems.add((LocalRepository) parent.getRepoRef());
            } else if (node.getChildrenInfo() != null) {
                boolean childrenValid = true;
                for (RepositoryNode child : (List<RepositoryNode>) node.getChildNodes()) {
                    final RepoNodeValue childValue = (RepoNodeValue) child.getValue();
                    if (childValue == null) continue;
                    // Any null validity makes the result false.
                    childrenValid = childrenValid & ((ScannedRepo) childValue.getItem()).getKind() != null;
                }

                if (childrenValid) {

                    for (RepositoryNode child : (List<RepositoryNode>) node.getChildNodes()) {
                        final RepoNodeValue childValue = (RepoNodeValue) child.getValue();
                        if (childValue == null) continue;
                        collect((ScannedRepo) childValue.getItem());
                        // Children contribute their own repository reference, unlike direct nodes,
                        // which contribute the parent's.
                        collectedItems.add((LocalRepository) child.getRepoRef());
                    }
                }
                selectable = selectable & childrenValid;
            } else {
                // A node with neither a value nor children info makes the whole selection
                // unselectable.
                selectable = false;
            }
        }

        // States are built only for a selectable selection with at least one valid repository;
        // otherwise all states and the primary and collected sets are emptied.
        if (selectable && primaryItems.size() > 0) {
            // Diff info is read only in outgoing mode.
            diffState = showOutgoing ? eventSource.getDiffInfo() : DiffStateInfo.EMPTY;

            // Any invalid repository empties the change, branch, status and stash states but keeps
            // the diff state.
            if (nestedItems.isEmpty()) {
                final List list = view.getSelectionList();
                // A change list needs a non-empty selection list and files or changes mode.
                if (list.size() > 0 && (showFiles || showChanges)) {
                    changeList = new ChangeListState(list);
                } else {
                    changeList = ChangeListState.EMPTY;
                }

                // The branch list is built from the selected nodes only in directories or message
                // mode.
                branchList = !showDirectories && !showMessage ? BranchListState.EMPTY : new BranchListState(set);

                // Branches show in the status only for one repository in branches mode; stash info
                // likewise needs exactly one repository.
                final boolean single = primaryItems.size() == 1;
                statusState = prefs.createSelectionView(showBranches && single);
                stashState = single ? prefs.createStashInfo() : StashStateInfo.EMPTY;
            } else {
                changeList = ChangeListState.EMPTY;
                branchList = BranchListState.EMPTY;
                statusState = StatusState.EMPTY;
                stashState = StashStateInfo.EMPTY;
            }
        } else {
            changeList = ChangeListState.EMPTY;
            branchList = BranchListState.EMPTY;
            statusState = StatusState.EMPTY;
            stashState = StashStateInfo.EMPTY;
            diffState = DiffStateInfo.EMPTY;
            primaryItems = Collections.emptySet();
            collectedItems = Collections.emptySet();
        }

        // Notifies through the base class only after every field is consistent.
        super.refresh();
    }

    /**
     * Get the current selected item.
     *
     * @return The current selected item or null.
     */
    public @Nullable RepoNodeValue getCurrentItem() {
        return (RepoNodeValue) view.getCurrentSelection();
    }

    /**
     * Get the current single selected item if there is any.
     *
     * @return The current selected item or null.
     */
    @Override
    public @Nullable ScannedRepo getSingleItem() {
        // Null for zero or several primary items, or whenever any nested item exists.
        return primaryItems.size() == 1 && nestedItems.size() <= 0
                ? (ScannedRepo) primaryItems.iterator().next()
                : null;
    }

    /**
     * Get the current single selected item, which must exist.
     *
     * @return The current selected item.
     */
    @Override
    public @NotNull ScannedRepo requireSingleItem() {
        // Only meant for when getSingleItem would return a repository.
        final ScannedRepo repo = (ScannedRepo) Assertions.notNull(getSingleItem());
        return repo;
    }

    /**
     * Get whether the branches mode is selected.
     *
     * @return Whether the branches mode is selected.
     */
    @Override
    public boolean isShowBranches() {
        return showBranches;
    }

    /**
     * Get the status state.
     *
     * @return The status state.
     */
    @Override
    public @NotNull StatusState getStatusState() {
        return statusState;
    }

    /**
     * Get the stash state.
     *
     * @return The stash state.
     */
    @Override
    public @NotNull StashStateInfo getStashState() {
        return stashState;
    }

    @Override
    public void selectStash(final String name) {
        prefs.select("Stashes", name, true);
    }

    /**
     * Get whether directories selected.
     *
     * @return Whether directories selected.
     */
    @Override
    public boolean isShowDirectories() {
        return showDirectories;
    }

    /**
     * Get whether files are selected.
     *
     * @return Whether files are selected.
     */
    @Override
    public boolean isShowFiles() {
        return showFiles;
    }

    /**
     * Get the top list of the view.
     *
     * @return The top list of the view.
     */
    public @NotNull List getHistoryList() {
        final List list = view.getTopList();
        return list;
    }

    @Override
    public @Nullable Selection getSelection() {
        final Set nodes = view.getSelectedNodes();
        return nodes.isEmpty() ? null : Selection.of(nodes);
    }

    @Override
    public void setSelection(@NotNull Selection selection) {
        view.setSelectedNodes(selection.getItems());
    }

    /**
     * Get the selected items.
     *
     * @return The selected items.
     */
    @Override
    public @NotNull Set getSelectedItems() {
        // A read-only view of the current set; a later refresh replaces the set, so this view does
        // not follow it.
        final Set set = Collections.unmodifiableSet(primaryItems);
        return set;
    }

    public Set getCollectedItems() {
        return Collections.unmodifiableSet(collectedItems);
    }

    /**
     * Get the nested selected items.
     *
     * @return The nested selected items.
     */
    @Override
    public @NotNull Set getNestedItems() {
        final Set set = Collections.unmodifiableSet(nestedItems);
        return set;
    }

    public @NotNull DiffStateInfo getDiffState() {
        return diffState;
    }

    /**
     * Until this is called, event source and prefs changes do not trigger a refresh.
     */
    public void bindListeners() {
        eventSource.addListener((Runnable) () -> refresh());
        prefs.addListener((StoreListener) event -> refresh());
    }

    /**
     * Perform an additional selection check.
     *
     * @param branch the requested branch
     * @param showChanges whether changes are selected
     * @param showFiles whether files are selected
     * @param showCommits whether commits are in the selection
     * @return Whether the next selection path is valid.
     */
    @Override
    public boolean canSelect(@Nullable String branch, boolean showChanges, boolean showFiles, boolean showCommits) {
        // Passes when files or changes mode has status files, or commits have outgoing entries;
        // otherwise it may redirect prefs and returns false.
        if (!((showChanges || showFiles) && statusState.getFiles().size() > 0 || showCommits && statusState.getOutgoing().size() > 0)) {
            // In changes mode the branch is selected under Local Branches when that entry exists.
            if (showChanges) {
                boolean hasLocalBranches = false;
                for (BranchEntry entry : (Set<BranchEntry>) prefs.getEntries()) {
                    hasLocalBranches |= "Local Branches".equals(entry.getName());
                }
                if (hasLocalBranches) {
                    if (branch != null) {
                        prefs.select("Local Branches", branch, true);
                    }
                    return false;
                }
            }
            // In files mode the branch is selected under the first entry of the local set.
            if (showFiles) {
                final Set set = prefs.getLocalSet();
                if (set.size() > 0) {
                    if (branch != null) {
                        prefs.select((String) ListUtil.toList(set).get(0), branch, true);
                    }
                    return false;
                }
            }
            // Every redirecting path returns false, whether or not a selection was made.
            return false;
        }
        return true;
    }

    @Override
    public void focusItem(final String command) {
        final Set set = prefs.getLocalSet();
        // With an empty local set there is nothing to focus.
        if (set.isEmpty()) {
            return;
        }
        // Uses whichever entry the set iterator yields first.
        prefs.select((String) set.iterator().next(), command, false);
    }

    /**
     * Collect an item.
     *
     * @param repo The item
     */
    private void collect(@NotNull ScannedRepo repo) {
        // Only exactly VALID counts as primary; any other validity, including null, is nested.
        if (repo.getKind() == RepoValidity.VALID) {
            primaryItems.add(repo);
        } else {
            nestedItems.add(repo);
        }
    }

    @Override
    public @NotNull ListModelView asSelectionModel() {
        // Returns the list current at call time; a later refresh replaces it.
        return getBranchList();
    }

    @Override
    public @NotNull BranchModelView asBranchView() {
        // Same current branch list as asSelectionModel.
        return getBranchList();
    }
}
