package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The views of a repository window in their plainest form: the repositories ("directories"), their
 * branches, the changed files of the working tree ("files") with the diff of the selected one
 * ("changes"), the commit message, the commits not yet pushed ("outgoing") and the output pane,
 * below the repository state banner. The view last focused is the window's mode, and the
 * selected repository and files are what its actions act on (as {@link ItemSelectionModel}'s
 * list view, preferences, event source and mode).
 */
final class RepositoryWindowViews implements ListView, ItemPrefs, EventSource, ModeSource, PopupPanelRegistry, RepositoryViewState, TreeModel {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.window");

    @NotNull
    private final ServiceLocator services;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final RepositoryNode root;
    private final Map<String, Control> views = new LinkedHashMap<>();
    private final Map<Path, ScannedRepo> scanned = new LinkedHashMap<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final RepositoryStateBanner banner;
    private final SashForm sash;
    private final Tree directories;
    private final org.eclipse.swt.widgets.List branches;
    private final Table files;
    private final StyledText changes;
    private final ChangesView changesView;
    private final Text message;
    private final org.eclipse.swt.widgets.List outgoing;
    private final Text output;
    private final Map<Path, LocalRepository> localRepositories = new LinkedHashMap<>();
    /** Whether the selected repository has staged changes, as last read. */
    private boolean hasStagedChanges;
    /** The commits listed in the outgoing view, in its order. */
    private final List<CommitId> outgoingCommits = new ArrayList<>();
    private String mode = "directories";
    /** The text the paths of the file list contain (lower case), empty for all files. */
    private String fileFilter = "";
    private boolean showStaged = true;
    /** Compact (true), the whole file (false), or null, 3 lines of context, until the user chose. */
    @Nullable
    private Boolean compactChanges;
    private boolean ignoreWhitespace;
    @Nullable
    private Control maximized;

    RepositoryWindowViews(@NotNull Composite parent, @NotNull ServiceLocator services, @NotNull UiContext uiContext) {
        this.services = services;
        this.uiContext = uiContext;
        this.root = RepositoryNode.createRoot(services.getSession().getRepoLister());

        banner = new RepositoryStateBanner(parent);
        final Control bannerControl = banner.createControl();
        bannerControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        banner.getContainer().setLayout(new FillLayout());

        sash = new SashForm(banner.getContainer(), SWT.HORIZONTAL);
        final SashForm left = new SashForm(sash, SWT.VERTICAL);
        directories = new Tree(left, SWT.MULTI | SWT.BORDER);
        branches = new org.eclipse.swt.widgets.List(left, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        final SashForm middle = new SashForm(sash, SWT.VERTICAL);
        files = new Table(middle, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        files.setHeaderVisible(true);
        new TableColumn(files, SWT.LEFT).setText("State");
        new TableColumn(files, SWT.LEFT).setText("Name");
        changesView = new ChangesView(middle, services, uiContext, this::refresh);
        changes = changesView.getText();
        final SashForm right = new SashForm(sash, SWT.VERTICAL);
        message = new Text(right, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        outgoing = new org.eclipse.swt.widgets.List(right, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        output = new Text(right, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        sash.setWeights(1, 2, 2);

        addView("directories", directories);
        addView("branches", branches);
        addView("files", files);
        addView("changes", changes);
        addView("message", message);
        addView("outgoing", outgoing);
        addView("output", output);
        for (String group : groupNames()) {
            groupItem(group);
        }

        directories.addListener(SWT.Selection, event -> {
            showRepository(getSelectedRepository());
            fireSelectionChanged();
        });
        files.addListener(SWT.Selection, event -> {
            showChanges();
            fireSelectionChanged();
        });
        branches.addListener(SWT.Selection, event -> fireSelectionChanged());
        outgoing.addListener(SWT.Selection, event -> fireSelectionChanged());
    }

    /**
     * Focusing a view makes it the window's mode.
     */
    private void addView(@NotNull String name, @NotNull Control control) {
        views.put(name, control);
        control.addListener(SWT.FocusIn, event -> setMode(name));
    }

    /** A change of the mode is a change of the selection. */
    private void setMode(@NotNull String name) {
        if (name.equals(mode)) {
            return;
        }
        mode = name;
        fireSelectionChanged();
    }

    @NotNull
    RepositoryStateBanner getBanner() {
        return banner;
    }

    @NotNull
    Text getOutput() {
        return output;
    }

    @NotNull
    Control getView(@NotNull String name) {
        return views.get(name);
    }

    @NotNull
    String getMessage() {
        return message.getText();
    }

    /**
     * Shows the commit message panel in place of the plain message field: its editor is then the
     * "message" view; it commits in the selected repository while something is staged there, is
     * active (its Commit button the default) while the view is the mode, and goes with the window.
     */
    void showCommitMessagePanel(@NotNull CommitMessagePanel panel, @NotNull CommitRefSupplier settings) {
        final Control control = panel.createControl(settings, message.getParent());
        control.moveAbove(message);
        message.setVisible(false);
        message.getParent().layout(true);
        addView("message", panel.getControl());
        // The message's menu: the panel's history (Select from JIRA, the messages used before).
        final org.eclipse.swt.widgets.Menu history = new org.eclipse.swt.widgets.Menu(panel.getControl());
        history.addListener(SWT.Show, event -> {
            for (org.eclipse.swt.widgets.MenuItem item : history.getItems()) {
                item.dispose();
            }
            panel.addHistoryItems(null, new MenuBuilder(history, new MenuActions()));
        });
        panel.getControl().setMenu(history);
        panel.setNotesFilter(() -> !hasStagedChanges);
        addListener(() -> {
            panel.setSelectedRoot(getSelectedRepository());
            panel.setActive("message".equals(mode));
        });
        panel.setSelectedRoot(getSelectedRepository());
        directories.addListener(SWT.Dispose, event -> panel.dispose());
    }

    /**
     * Shows the repositories in the repositories view, scanned; the first one added is selected
     * when none is.
     */
    void addRepositories(@NotNull Set<Repository2> repositories) {
        for (Repository2 repository : repositories) {
            if (isShown(repository.getPath())) {
                continue;
            }
            final RepositoryNode node = root.addChild(repository);
            final String group = viewSettings().section("repositoryGroup").getString(repository.getPath().toString());
            final TreeItem item = group != null ? new TreeItem(groupItem(group), SWT.NONE) : new TreeItem(directories, SWT.NONE);
            item.setText(displayName(repository));
            item.setData(node);
            if (item.getParentItem() != null) {
                item.getParentItem().setExpanded(true);
            }
            scan(node, repository.getPath());
            if (directories.getSelectionCount() == 0) {
                directories.setSelection(item);
                showRepository(getSelectedRepository());
            }
        }
        fireSelectionChanged();
    }

    /**
     * Scans all repositories of the window again, e.g. after a command changed them; the selected
     * files still listed stay selected (a row of the same state, else the file's first row), with
     * their changes shown.
     */
    void refresh() {
        if (directories.isDisposed()) {
            return;
        }
        for (TreeItem item : repositoryItems()) {
            final RepositoryNode node = (RepositoryNode) item.getData();
            final Repository2 repository = node.getRepository();
            if (repository != null) {
                scan(node, repository.getPath());
            }
        }
        final List<String[]> rows = java.util.Arrays.stream(files.getSelection()).map(item -> new String[]{item.getText(0), item.getText(1)}).toList();
        showRepository(getSelectedRepository());
        for (String[] row : rows) {
            int found = -1;
            for (int i = 0; i < files.getItemCount(); i++) {
                if (files.getItem(i).getText(1).equals(row[1]) && (found < 0 || files.getItem(i).getText(0).equals(row[0]))) {
                    found = i;
                }
            }
            if (found >= 0) {
                files.select(found);
            }
        }
        if (!rows.isEmpty()) {
            showChanges();
        }
        fireSelectionChanged();
    }

    /**
     * Reads the repository's state (head, refs, validity, state of a merge or rebase) and binds it
     * to its node.
     */
    private void scan(@NotNull RepositoryNode node, @NotNull Path path) {
        try (ClientEnvironment env = services.openEnvironment(new ClientRequest(path), uiContext)) {
            final ScannedRepo repo = scan(env, path, localRepositories.get(path));
            scanned.put(path, repo);
            node.setItem(repo);
        } catch (RuntimeException e) {
            LOG.warn("Could not read " + path + ": " + e.getMessage());
            node.close();
            scanned.remove(path);
        }
    }

    /** The repository's state as the environment reads it; a directory with no repository is scanned as missing. */
    @NotNull
    static ScannedRepo scan(@NotNull ClientEnvironment env, @NotNull Path path, @Nullable LocalRepository local) {
        final GitIndexFile index = env.hasRepoConfig() ? env.getRepoConfig().getDirCache(true) : null;
        return env.hasRepoConfig()
                ? ScannedRepo.createScanned(path, RepoPath.ROOT, local, env.getRepoConfig(), index != null ? index.getCache() : null,
                env.getValidator(), env.getExecutor().getExecutable())
                : ScannedRepo.createWithRepository(path, null, env.getExecutor().getFileSystem());
    }

    /** Filter Files: the file list shows the files whose path contains the pattern. */
    @Override
    public boolean setFileFilter(@NotNull String pattern) {
        fileFilter = pattern.toLowerCase();
        showRepository(getSelectedRepository());
        fireSelectionChanged();
        return true;
    }

    /** The repository selected in the repositories view. */
    @Nullable
    ScannedRepo getSelectedRepository() {
        final TreeItem[] selection = directories.getSelection();
        if (selection.length == 0) {
            return null;
        }
        final RepositoryNode node = (RepositoryNode) selection[0].getData();
        return node.getValue() != null ? (ScannedRepo) node.getValue().getItem() : null;
    }

    /**
     * Fills the branch, file and outgoing views with the repository's (empty without one) and
     * shows its state in the banner.
     */
    private void showRepository(@Nullable ScannedRepo repo) {
        branches.removeAll();
        files.removeAll();
        outgoing.removeAll();
        outgoingCommits.clear();
        changes.setText("");
        hasStagedChanges = false;
        banner.updateState(repo);
        if (repo == null || repo.getKind() != RepoValidity.VALID) {
            return;
        }
        final ConfigNode view = services.getSettings().section("view");
        try (Repository repository = open(repo); Git git = Git.wrap(repository)) {
            // sorted and grouped as the View options say
            ViewMenuOptions.listBranches(git, view).forEach(branches::add);
            final Status status = git.status().call();
            hasStagedChanges = !status.getAdded().isEmpty() || !status.getChanged().isEmpty() || !status.getRemoved().isEmpty();
            final Map<String, String> states = new TreeMap<>();
            if (view.getBoolean(ConfigKeys.SHOW_UNVERSIONED_FILES.getId(), true)) {
                status.getUntracked().forEach(file -> states.put(file, "Untracked"));
            }
            if (view.getBoolean(ConfigKeys.SHOW_IGNORED_FILES.getId(), false)) {
                status.getIgnoredNotInIndex().forEach(file -> states.put(file, "Ignored"));
            }
            status.getModified().forEach(file -> states.put(file, "Modified"));
            status.getMissing().forEach(file -> states.put(file, "Missing"));
            status.getConflicting().forEach(file -> states.put(file, "Conflict"));
            // Separate Working Tree and Index: a file changed in both is listed twice, its staged change on a row of its own
            final boolean separate = view.getBoolean(ConfigKeys.SEPARATE_WORKING_TREE_AND_INDEX.getId(), false);
            final Map<String, String> indexStates = separate ? new TreeMap<>() : states;
            if (showStaged) {
                status.getAdded().forEach(file -> indexStates.put(file, indexStates.containsKey(file) ? indexStates.get(file) + ", staged" : "Added"));
                status.getChanged().forEach(file -> indexStates.put(file, indexStates.containsKey(file) ? indexStates.get(file) + ", staged" : "Staged"));
                status.getRemoved().forEach(file -> indexStates.put(file, "Removed"));
            }
            ViewMenuOptions.applyFileOptions(repository, view, states, indexStates);
            final List<Map.Entry<String, String>> rows = new ArrayList<>(states.entrySet());
            if (separate) {
                rows.addAll(indexStates.entrySet());
            }
            for (Map.Entry<String, String> entry : rows) {
                if (!entry.getKey().toLowerCase().contains(fileFilter)) {
                    continue;
                }
                final TableItem item = new TableItem(files, SWT.NONE);
                item.setText(new String[]{entry.getValue(), entry.getKey()});
                item.setData(new GitLocation(repo, RepoPath.of(entry.getKey())));
            }
            for (TableColumn column : files.getColumns()) {
                column.pack();
            }
            if (repository.resolve("HEAD") != null) {
                for (RevCommit commit : git.log().setMaxCount(50).call()) {
                    outgoing.add(commit.abbreviate(7).name() + " " + commit.getShortMessage());
                    outgoingCommits.add(CommitIdConverter.fromObjectId(commit));
                }
            }
        } catch (IOException | GitAPIException e) {
            LOG.warn("Could not read " + repo.getPath() + ": " + e.getMessage());
            if (e instanceof org.eclipse.jgit.errors.RepositoryNotFoundException) {
                // no repository at its path since its scan (its directory moved away): scanned again, it shows as missing
                scan((RepositoryNode) directories.getSelection()[0].getData(), repo.getPath());
            }
        }
    }

    /** The diff of the selected file against the index (or, when staged, the index against HEAD). */
    private void showChanges() {
        final List selection = getSelectionList();
        final ScannedRepo repo = getSelectedRepository();
        if (selection.size() != 1 || repo == null) {
            changes.setText("");
            return;
        }
        final String path = ((Labelled) selection.get(0)).getPath().getPath();
        try (Repository repository = open(repo); Git git = Git.wrap(repository)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // the Changes menu's compare mode: working tree against index, index against HEAD, or automatic (the first with changes)
            final String mode = services.getSettings().section("view").getString("compareMode", ConfigKeys.AUTOMATIC_COMPARE_MODE.getId());
            if (!ConfigKeys.SHOW_INDEX_CHANGES.getId().equals(mode)) {
                diff(git, false, path, out);
            }
            final boolean staged = out.size() == 0 && !ConfigKeys.SHOW_WORKING_TREE_CHANGES.getId().equals(mode);
            if (staged && repository.resolve("HEAD") != null) {
                diff(git, true, path, out);
            }
            changes.setText(out.toString(StandardCharsets.UTF_8));
            changesView.setShown((Labelled) selection.get(0), staged, Boolean.FALSE.equals(compactChanges));
        } catch (IOException e) {
            changes.setText(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /**
     * The diff of the path, compact (no context lines) or expanded (the whole file), with or without whitespace
     * changes, as the window's options are.
     */
    private void diff(@NotNull Git git, boolean cached, @NotNull String path, @NotNull ByteArrayOutputStream out) throws IOException {
        try (DiffFormatter formatter = new DiffFormatter(out)) {
            formatter.setRepository(git.getRepository());
            formatter.setContext(compactChanges == null ? 3 : compactChanges ? 0 : Integer.MAX_VALUE / 2);
            formatter.setDiffComparator(ignoreWhitespace ? org.eclipse.jgit.diff.RawTextComparator.WS_IGNORE_ALL : org.eclipse.jgit.diff.RawTextComparator.DEFAULT);
            formatter.setPathFilter(PathFilter.create(path));
            final org.eclipse.jgit.lib.ObjectId head = git.getRepository().resolve("HEAD^{tree}");
            final org.eclipse.jgit.treewalk.AbstractTreeIterator index = new org.eclipse.jgit.dircache.DirCacheIterator(git.getRepository().readDirCache());
            // Swap Sides of the Changes menu
            final boolean swap = services.getSettings().section("view").getBoolean(ConfigKeys.SWAP_SIDES.getId(), false);
            if (cached) {
                final org.eclipse.jgit.treewalk.CanonicalTreeParser tree = new org.eclipse.jgit.treewalk.CanonicalTreeParser();
                try (org.eclipse.jgit.lib.ObjectReader reader = git.getRepository().newObjectReader()) {
                    tree.reset(reader, head);
                }
                formatter.format(swap ? index : tree, swap ? tree : index);
            } else {
                final org.eclipse.jgit.treewalk.AbstractTreeIterator workingTree = new org.eclipse.jgit.treewalk.FileTreeIterator(git.getRepository());
                formatter.format(swap ? workingTree : index, swap ? index : workingTree);
            }
        }
    }

    /** Takes the repository out of the repositories view; the first one left is selected when it was. */
    void removeRepository(@NotNull Path path) {
        for (TreeItem item : repositoryItems()) {
            final RepositoryNode node = (RepositoryNode) item.getData();
            if (node.getRepository() != null && node.getRepository().getPath().equals(path)) {
                node.remove();
                item.dispose();
            }
        }
        scanned.remove(path);
        if (directories.getSelectionCount() == 0 && directories.getItemCount() > 0) {
            directories.setSelection(directories.getItem(0));
        }
        showRepository(getSelectedRepository());
        fireSelectionChanged();
    }

    /** Whether the repositories view lists the repository at the path. */
    private boolean isShown(@NotNull Path path) {
        for (TreeItem item : repositoryItems()) {
            final Repository2 shown = ((RepositoryNode) item.getData()).getRepository();
            if (shown != null && shown.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** The items of the repositories view, the groups' and those listed under a group too. */
    @NotNull
    private List<TreeItem> repositoryItems() {
        final List<TreeItem> items = new ArrayList<>();
        for (TreeItem item : directories.getItems()) {
            items.add(item);
            items.addAll(List.of(item.getItems()));
        }
        return items;
    }

    /** The repositories view's state kept in the settings: its groups, each repository's group and name. */
    @NotNull
    private ConfigNode viewSettings() {
        return services.getSettings().section("view");
    }

    @NotNull
    private List<String> groupNames() {
        final List<String> groups = viewSettings().getStringList("repositoryGroups");
        return groups != null ? groups : new ArrayList<>();
    }

    /** The group's item of the repositories view, added when there is none. */
    @NotNull
    private TreeItem groupItem(@NotNull String name) {
        for (TreeItem item : directories.getItems()) {
            final RepositoryFolder folder = ((RepositoryNode) item.getData()).getFolder();
            if (folder != null && folder.getName().equals(name)) {
                return item;
            }
        }
        final TreeItem item = new TreeItem(directories, SWT.NONE);
        item.setText(name);
        item.setData(root.addChild(new RepositoryFolder(name)));
        return item;
    }

    /**
     * Repository > Add Group: a group of the repositories view, kept in the settings; the
     * repository at the path (the selected one, when not null) is listed under it.
     */
    void addGroup(@NotNull String name, @Nullable Path repository) {
        final List<String> groups = groupNames();
        if (!groups.contains(name)) {
            groups.add(name);
            viewSettings().put("repositoryGroups", groups);
        }
        final TreeItem group = groupItem(name);
        for (TreeItem item : repositoryItems()) {
            final Repository2 shown = ((RepositoryNode) item.getData()).getRepository();
            if (repository != null && shown != null && shown.getPath().equals(repository)) {
                viewSettings().section("repositoryGroup").put(repository.toString(), name);
                final TreeItem moved = new TreeItem(group, SWT.NONE);
                moved.setText(item.getText());
                moved.setData(item.getData());
                item.dispose();
                group.setExpanded(true);
                directories.setSelection(moved);
            }
        }
        showRepository(getSelectedRepository());
        fireSelectionChanged();
    }

    /** The name the repositories view shows for the repository: the one it was renamed to, else its directory's. */
    @NotNull
    String displayName(@NotNull Repository2 repository) {
        return viewSettings().section("repositoryNames").getString(repository.getPath().toString(), repository.getName());
    }

    /** The repositories view's Rename: the view shows the repository under the name, kept in the settings. */
    void renameRepository(@NotNull Path path, @NotNull String name) {
        viewSettings().section("repositoryNames").put(path.toString(), name);
        for (TreeItem item : repositoryItems()) {
            final Repository2 repository = ((RepositoryNode) item.getData()).getRepository();
            if (repository != null && repository.getPath().equals(path)) {
                item.setText(name);
            }
        }
    }

    /** Shows the selected file's changes again (the Changes menu's Reload and options). */
    void reloadChanges() {
        showChanges();
    }

    /** The commit selected in the outgoing view. */
    @Nullable
    CommitId getSelectedCommit() {
        final int index = outgoing.getSelectionIndex();
        return index >= 0 && index < outgoingCommits.size() ? outgoingCommits.get(index) : null;
    }

    boolean isShowStaged() {
        return showStaged;
    }

    /** Whether the files view lists staged changes too; the views are read again. */
    void setShowStaged(boolean showStaged) {
        this.showStaged = showStaged;
        showRepository(getSelectedRepository());
        fireSelectionChanged();
    }

    /** Changes without context lines (compact), in the whole file, or (null) with 3 lines of context; the changes view is shown again. */
    void setCompactChanges(@Nullable Boolean compactChanges) {
        this.compactChanges = compactChanges;
        showChanges();
    }

    boolean isIgnoreWhitespace() {
        return ignoreWhitespace;
    }

    void setIgnoreWhitespace(boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
        showChanges();
    }

    /** Selects the repository's node; false when the window does not show it. */
    boolean selectRepository(@NotNull Path path) {
        for (TreeItem item : repositoryItems()) {
            final Repository2 repository = ((RepositoryNode) item.getData()).getRepository();
            if (repository != null && repository.getPath().equals(path)) {
                directories.setSelection(item);
                showRepository(getSelectedRepository());
                fireSelectionChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * The workspace scanners of the shown repositories, made and scanned at the first call.
     */
    @NotNull
    List<LocalRepository> getLocalRepositories(@NotNull ClientFactory clients) {
        for (TreeItem item : repositoryItems()) {
            final Repository2 repository = ((RepositoryNode) item.getData()).getRepository();
            if (repository == null || localRepositories.containsKey(repository.getPath())) {
                continue;
            }
            final LocalRepository local = LocalRepository.create(repository.getPath(), services.getFileWatcher(), services::getCommandLauncher,
                    RefreshProblemListener.NO_OP, RefreshPreparer.NONE, new ConfigTrackingResolver(), false);
            try {
                local.refresh(clients);
            } catch (RuntimeException e) {
                LOG.warn("Could not scan " + repository.getPath() + ": " + e.getMessage());
            }
            localRepositories.put(repository.getPath(), local);
            // Bound again, so the node's repository has the scanner's cached state (refs, commits).
            scan((RepositoryNode) item.getData(), repository.getPath());
        }
        return new ArrayList<>(localRepositories.values());
    }

    /** Stores the weights of the window's panes in the section. */
    void saveLayout(@NotNull ConfigNode section) {
        final List<Integer> weights = new ArrayList<>();
        for (int weight : sash.getWeights()) {
            weights.add(weight);
        }
        section.put("mainWeights", weights);
    }

    /** The panes as they are at first, all views shown. */
    void resetLayout() {
        restore();
        for (Control view : views.values()) {
            view.setVisible(true);
        }
        sash.setWeights(1, 2, 2);
        sash.layout(true, true);
    }

    /** The views with their sizes and the focused view, as text. */
    @NotNull
    String describeLayout() {
        final StringBuilder text = new StringBuilder("Layout (mode " + mode + "):");
        for (Map.Entry<String, Control> view : views.entrySet()) {
            text.append("\n  ").append(view.getKey()).append(' ').append(view.getValue().getBounds())
                    .append(view.getValue().isVisible() ? "" : " hidden");
        }
        return text.toString();
    }

    @NotNull
    private static Repository open(@NotNull RepoRoot repo) throws IOException {
        final FileRepositoryBuilder builder = new FileRepositoryBuilder().findGitDir(repo.getPath().toFile()).setMustExist(true);
        if (builder.getGitDir() == null) {
            throw new org.eclipse.jgit.errors.RepositoryNotFoundException(repo.getPath().toFile());
        }
        return builder.build();
    }

    private void fireSelectionChanged() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    // ListView

    @NotNull
    @Override
    public Object getModelRoot() {
        return root;
    }

    @Override
    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    @Override
    public boolean isDisposed() {
        return directories.isDisposed();
    }

    /** The node of the selected repository. */
    @NotNull
    @Override
    public Set getSelectedNodes() {
        final Set<RepositoryNode> nodes = new LinkedHashSet<>();
        for (TreeItem item : directories.getSelection()) {
            nodes.add((RepositoryNode) item.getData());
        }
        return nodes;
    }

    /** Selects the shown repository nodes that the set holds. */
    @Override
    public void setSelectedNodes(@NotNull Set nodes) {
        final List<TreeItem> selected = new ArrayList<>();
        for (TreeItem item : repositoryItems()) {
            if (nodes.contains(item.getData())) {
                selected.add(item);
            }
        }
        directories.setSelection(selected.toArray(new TreeItem[0]));
        showRepository(getSelectedRepository());
        fireSelectionChanged();
    }

    /** The selected files. */
    @NotNull
    @Override
    public List getSelectionList() {
        final List<Labelled> selection = new ArrayList<>();
        for (TableItem item : files.getSelection()) {
            selection.add((Labelled) item.getData());
        }
        return selection;
    }

    @Nullable
    @Override
    public Object getCurrentSelection() {
        final TreeItem[] selection = directories.getSelection();
        return selection.length > 0 ? ((RepositoryNode) selection[0].getData()).getValue() : null;
    }

    /** The repository nodes shown, in their order. */
    @NotNull
    @Override
    public List getTopList() {
        final List<RepositoryNode> nodes = new ArrayList<>();
        for (TreeItem item : directories.getItems()) {
            nodes.add((RepositoryNode) item.getData());
        }
        return nodes;
    }

    // ItemPrefs

    /** The files of the selected repository and its outgoing commits. */
    @NotNull
    @Override
    public StatusState createSelectionView(boolean showBranches) {
        final List<Labelled> shownFiles = new ArrayList<>();
        for (TableItem item : files.getItems()) {
            shownFiles.add((Labelled) item.getData());
        }
        return new StatusState(shownFiles, List.of(outgoing.getItems()), getSelectedRepository(), selectedBranch());
    }

    /** The branch selected in the branches view, as an item of its commit; null for none or a group's header. */
    @Nullable
    private BranchItem selectedBranch() {
        final ScannedRepo repo = getSelectedRepository();
        final int index = branches.getSelectionIndex();
        if (repo == null || index < 0) {
            return null;
        }
        try (Repository repository = open(repo); RevWalk walk = new RevWalk(repository)) {
            final Ref ref = repository.findRef(branches.getItem(index));
            if (ref == null || ref.getObjectId() == null) {
                return null;
            }
            final RefName name = RefName.of(ref.getName());
            final BranchItem item = new BranchItem(new HeadStateImpl(CommitIdConverter.toCommitId(ref.getObjectId()), name),
                    CommitInfoFactory.create(walk.parseCommit(ref.getObjectId()), null), null, null, null, name.isLocalBranch(), false, false, null);
            item.setTracking(repo.getRefStore().getUpstream(name));
            return item;
        } catch (IOException e) {
            return null;
        }
    }

    /** Stashes are available for a valid repository. */
    @NotNull
    @Override
    public StashStateInfo createStashInfo() {
        final ScannedRepo repo = getSelectedRepository();
        final boolean valid = repo != null && repo.getKind() == RepoValidity.VALID;
        return new StashStateInfo(valid, valid);
    }

    /** Selects the entry (a view) and, in it, the item of that name. */
    @Override
    public void select(@NotNull String entry, @NotNull String name, boolean focus) {
        final Control view = views.get(entry);
        if (view instanceof org.eclipse.swt.widgets.List list) {
            final int index = list.indexOf(name);
            if (index >= 0) {
                list.select(index);
            }
        } else if (view instanceof Table table) {
            for (TableItem item : table.getItems()) {
                if (name.equals(item.getText(1))) {
                    table.setSelection(item);
                }
            }
        }
        if (view != null && focus) {
            view.setFocus();
        }
        fireSelectionChanged();
    }

    /**
     * The {@link BranchEntry} groups shown: none, the branches view is a flat list (the selection
     * model reads the entries as BranchEntry; the views' names made Branch > Rename throw).
     */
    @NotNull
    @Override
    public Set getEntries() {
        return Collections.emptySet();
    }

    /** The local branches of the selected repository. */
    @NotNull
    @Override
    public Set getLocalSet() {
        final Set<String> names = new LinkedHashSet<>(List.of(branches.getItems()));
        // a group's header ("feature/") names no branch
        names.removeIf(name -> name.endsWith("/"));
        return names;
    }

    @Override
    public void addListener(@NotNull StoreListener listener) {
        // the branch list is read anew on each refresh; nothing is kept to notify
    }

    // EventSource

    @Override
    public void addListener(@NotNull Object listener) {
        // the window sends no view events
    }

    @Override
    public void removeListener(@NotNull Object listener) {
    }

    @NotNull
    @Override
    public DiffStateInfo getDiffInfo() {
        return DiffStateInfo.EMPTY;
    }

    // ModeSource

    @Nullable
    @Override
    public String getMode() {
        return mode;
    }

    // PopupPanelRegistry

    /**
     * The main perspective shows all views; the review perspective the files, their changes and
     * the message.
     */
    @NotNull
    @Override
    public LoggingInit createPerspectiveAction(@NotNull String perspective) {
        return new LoggingInit("main".equals(perspective) ? "Main Perspective" : "Review Perspective") {
            @Override
            protected void execute() {
                restore();
                final boolean review = "review".equals(perspective);
                for (String name : List.of("directories", "branches", "outgoing", "output")) {
                    views.get(name).setVisible(!review);
                }
                sash.layout(true, true);
            }
        };
    }

    @NotNull
    @Override
    public LoggingInit createCycleViewsAction() {
        return new LoggingInit("Cycle Views") {
            @Override
            protected void execute() {
                final List<String> names = new ArrayList<>(views.keySet());
                final String next = names.get((names.indexOf(mode) + 1) % names.size());
                focus(next);
            }
        };
    }

    @NotNull
    @Override
    public LoggingInit createMaximizeViewAction() {
        return new LoggingInit("Maximize View") {
            @Override
            protected void execute() {
                if (maximized != null) {
                    restore();
                    return;
                }
                final Control view = views.get(mode);
                Control child = view;
                while (child.getParent() != sash) {
                    child = child.getParent();
                }
                sash.setMaximizedControl(child);
                maximized = view;
            }
        };
    }

    private void restore() {
        sash.setMaximizedControl(null);
        maximized = null;
    }

    @NotNull
    @Override
    public LoggingInit createFocusViewAction(@NotNull String view) {
        return new LoggingInit("Focus " + view) {
            @Override
            protected void execute() {
                focus(view);
            }
        };
    }

    /** Shows and focuses the view, which makes it the window's mode. */
    void focus(@NotNull String view) {
        final Control control = views.get(view);
        control.setVisible(true);
        control.setFocus();
        setMode(view);
    }
}
