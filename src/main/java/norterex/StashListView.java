package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stash list of the main window, below its branches: the stashes of the selected repository,
 * newest first, read again whenever the window's selection or repositories change. Its context
 * menu applies a stash (one {@link ContextualTask} a stash) or drops the selected ones
 * ({@link DropStashAction}).
 */
final class StashListView implements StashActions {
    @NotNull
    private final RepositoryWindowViews views;
    @NotNull
    private final ActionContext context;
    @NotNull
    private final StashStore stashes;
    @NotNull
    private final org.eclipse.swt.widgets.List list;
    private final List<Graft> shown = new ArrayList<>();
    /** The repository the list was read from. */
    @Nullable
    private ScannedRepo listed;

    StashListView(@NotNull RepositoryWindowViews views, @NotNull ActionContext context, @NotNull ClientFactory clients) {
        this.views = views;
        this.context = context;
        this.stashes = new StashStore(clients);
        list = new org.eclipse.swt.widgets.List(views.getView("branches").getParent(), SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        final Menu menu = new Menu(list);
        final DropStashAction drop = new DropStashAction(context);
        drop.setText(StashTexts.dropTitle());
        menu.addListener(SWT.Show, event -> fillMenu(menu, drop));
        list.setMenu(menu);
        views.addListener(() -> {
            // Every refresh scans the repository anew; a click in another view keeps the one read.
            if (views.getSelectedRepository() != listed) {
                reload();
            }
        });
        reload();
    }

    @NotNull
    org.eclipse.swt.widgets.List getControl() {
        return list;
    }

    /** The stashes of the selected repository, as listed now. */
    private void reload() {
        if (list.isDisposed()) {
            return;
        }
        final List<String> selected = List.of(list.getSelection());
        shown.clear();
        list.removeAll();
        final ScannedRepo repo = views.getSelectedRepository();
        listed = repo;
        if (repo != null && repo.getKind() == RepoValidity.VALID) {
            shown.addAll(stashes.getStashes(repo));
        }
        for (Graft stash : shown) {
            final String text = stash.getName() + ": " + stash.getMessage();
            list.add(text);
            if (selected.contains(text)) {
                list.select(list.getItemCount() - 1);
            }
        }
    }

    /** Whether the repository shown has stashes. */
    boolean hasStashes() {
        return !shown.isEmpty();
    }

    /** The commits of the selected stashes, in the list's order. */
    @NotNull
    List<CommitId> getSelectedStashes() {
        final List<CommitId> commits = new ArrayList<>();
        for (int index : list.getSelectionIndices()) {
            commits.add(shown.get(index).getCommitId());
        }
        return commits;
    }

    @NotNull
    private ActionEvent createEvent() {
        return new ActionEvent(views.getSelectedRepository(), this, Selection.of(getSelectedStashes()), context.getUiContext());
    }

    private void fillMenu(@NotNull Menu menu, @NotNull DropStashAction drop) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        final ActionEvent event = createEvent();
        if (!shown.isEmpty()) {
            final MenuItem apply = new MenuItem(menu, SWT.CASCADE);
            apply.setText("Apply Stash");
            final Menu stashMenu = new Menu(apply);
            apply.setMenu(stashMenu);
            for (Graft stash : shown) {
                addItem(stashMenu, new ContextualTask(this, new StashEntry(stash), event));
            }
        }
        if (drop.update(event)) {
            addItem(menu, drop);
        }
    }

    private static void addItem(@NotNull Menu menu, @NotNull LoggingInit action) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(action.getName());
        item.setEnabled(action.isEnabled());
        item.addListener(SWT.Selection, e -> action.trigger());
    }

    /** Applies the stash in the window's job runner; the window reads the repository again afterwards. */
    @Override
    public void applyToStash(@NotNull StashEntry stash, boolean drop, @NotNull RepoRoot repoRoot) {
        LocalChanges.run(context, new GitOperation(repoRoot) {
            @Nullable
            @Override
            protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                              @NotNull PromptPolicy prompt, @NotNull ProgressDialog progress, @NotNull CommitFilter filter) throws GitException {
                env.getStashService().apply(stash.getCommitId(), false, drop, ProgressMonitor2.DEFAULT);
                prompt.notifyChanged(target, ChangeKind.UPDATED, false);
                return null;
            }
        }, "Stash Apply");
    }
}
