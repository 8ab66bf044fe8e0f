package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of a Branches pane's model: it keeps the overview shown, runs the job that builds a new
 * one in the background, and shows the overview's local branches (the current one in bold),
 * remote branches, tags and stashes as the groups of the pane's tree. Its context menu holds the
 * actions for the selected branches and tags, or for the selected pull request.
 */
public abstract class BranchBrowserBase {
    private final BranchOverviewOptions options;
    private final Hooks hooks;
    @Nullable
    private Tree tree;
    /** The display of the tree, kept for work handed over from other threads. */
    @Nullable
    private Display display;
    @Nullable
    private Font boldFont;
    @Nullable
    private volatile Object model;
    @Nullable
    private Function<List<LogRow>, MenuBuilderBase> menuFactory;
    /** Fills the menu of a row of the Pull Requests group, given the ref the row shows. */
    @Nullable
    private java.util.function.BiConsumer<RefName, MenuModel> pullRequestMenu;

    protected BranchBrowserBase(@NotNull RefOverviewOptions refOverviewOptions, @NotNull BranchOverviewOptions options, @Nullable ConfigSource configSource, @NotNull Hooks hooks) {
        this.options = options;
        this.hooks = hooks;
    }

    /** A browser showing its overview in the tree. */
    protected BranchBrowserBase(@NotNull RefOverviewOptions refOverviewOptions, @NotNull BranchOverviewOptions options, @Nullable ConfigSource configSource, @NotNull Hooks hooks, @NotNull Tree tree) {
        this(refOverviewOptions, options, configSource, hooks);
        setTree(tree);
    }

    /** Shows the overview (null for none) from any thread, on the user-interface thread. */
    public void setOverview(@Nullable Object overview) {
        // The tree's display, not the default one, which a worker thread would create anew once
        // the window's display is gone.
        final Display display = this.display;
        if (display == null || display.isDisposed()) {
            return;
        }
        try {
            display.asyncExec(() -> {
                if (!isDisposed()) {
                    setModel(overview);
                }
            });
        } catch (SWTException e) {
            // The display was disposed meanwhile: nothing is shown any more.
        }
    }

    /** Whether the model belongs to the repository this browser shows. */
    public abstract boolean matches(@Nullable Object model);

    /** The tree the overview is shown in; its items carry the overview's entries as data. */
    public void setTree(@NotNull Tree tree) {
        this.tree = tree;
        this.display = tree.getDisplay();
        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            List<LogRow> rows = getSelectedRows();
            if (menuFactory != null && !rows.isEmpty()) {
                menuFactory.apply(rows).fill(EventBus.menuOf(new MenuBuilder(menu, new MenuActions(), tree)));
            } else if (pullRequestMenu != null && tree.getSelectionCount() == 1 && tree.getSelection()[0].getData() instanceof RefEntry ref) {
                pullRequestMenu.accept(ref.getRefName(), EventBus.menuOf(new MenuBuilder(menu, new MenuActions(), tree)));
            }
        });
        tree.addDisposeListener(event -> {
            if (boldFont != null) {
                boldFont.dispose();
            }
        });
    }

    /** Builds the builder of the context menu for the selected rows. */
    public void setMenuFactory(@NotNull Function<List<LogRow>, MenuBuilderBase> menuFactory) {
        this.menuFactory = menuFactory;
    }

    public void setPullRequestMenu(@NotNull java.util.function.BiConsumer<RefName, MenuModel> pullRequestMenu) {
        this.pullRequestMenu = pullRequestMenu;
    }

    /** The rows of the selected branches and tags, each at its commit. */
    @NotNull
    public List<LogRow> getSelectedRows() {
        List<LogRow> rows = new ArrayList<>();
        if (tree != null && model instanceof BranchOverview overview && overview.getRepo() instanceof RepoRoot root) {
            for (TreeItem item : tree.getSelection()) {
                if (item.getData() instanceof BranchItem branch) {
                    rows.add(LogRow.of(root, Commit.create(branch.getInfo().getId(), false, PushState.pushable, null, false, true)));
                }
            }
        }
        return rows;
    }

    @Nullable
    public Object getModel() {
        return model;
    }

    public boolean isDisposed() {
        return tree != null && tree.isDisposed();
    }

    /** Runs the job in the background; no job (no repository) clears the view. */
    protected void setJob(@Nullable Task job) {
        if (job == null) {
            update(parent -> setModel(null));
        } else {
            hooks.run(job, options.getTaskQueue());
        }
    }

    /** Applies a background result on the user-interface thread while the view is alive. */
    public void update(@NotNull RefreshResult result) {
        UiThread.asyncExec(() -> {
            if (!isDisposed()) {
                result.apply(options.getUiContext());
            }
        }, this);
    }

    /** Shows the overview (null for none); call on the user-interface thread. */
    public void setModel(@Nullable Object model) {
        this.model = model;
        if (tree == null || tree.isDisposed()) {
            return;
        }
        tree.setRedraw(false);
        try {
            tree.removeAll();
            if (model instanceof BranchOverview overview) {
                fill(tree, overview);
            }
        } finally {
            tree.setRedraw(true);
        }
    }

    private void fill(@NotNull Tree tree, @NotNull BranchOverview overview) {
        TreeItem branches = group(tree, "Branches");
        TreeItem remotes = group(tree, "Remotes");
        TreeItem tags = group(tree, "Tags");
        TreeItem stashes = group(tree, "Stashes");
        for (BranchItem branch : overview.getItems()) {
            RefName ref = branch.getRef();
            TreeItem parent = ref.isLocalBranch() ? branches : ref.isRemoteRef() ? remotes : ref.isTag() ? tags : null;
            if (parent == null) {
                continue;
            }
            TreeItem item = new TreeItem(parent, SWT.NONE);
            item.setText(ref.getShortName());
            item.setData(branch);
            if (branch.getLocal()) {
                item.setFont(getBoldFont(tree));
            }
        }
        for (StashEntry stash : overview.getStashes()) {
            TreeItem item = new TreeItem(stashes, SWT.NONE);
            item.setText(stash.getMessage());
            item.setData(stash);
        }
        TreeItem pullRequests = null;
        for (Object entry : overview.getRemotes()) {
            // the pull requests of the repository's hosting, each its ref at its head
            if (entry instanceof RefEntry ref) {
                pullRequests = pullRequests != null ? pullRequests : group(tree, "Pull Requests");
                TreeItem item = new TreeItem(pullRequests, SWT.NONE);
                item.setText(ref.getRefName().getShortName());
                item.setData(ref);
            }
        }
        for (TreeItem group : tree.getItems()) {
            group.setExpanded(true);
        }
    }

    @NotNull
    private static TreeItem group(@NotNull Tree tree, @NotNull String title) {
        TreeItem item = new TreeItem(tree, SWT.NONE);
        item.setText(title);
        return item;
    }

    @NotNull
    private Font getBoldFont(@NotNull Tree tree) {
        if (boldFont == null) {
            FontData data = tree.getFont().getFontData()[0];
            boldFont = new Font(tree.getDisplay(), data.getName(), data.getHeight(), SWT.BOLD);
        }
        return boldFont;
    }
}
