package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Commit pane of the log window: what the commit selected in the graph is (its name, author,
 * date and message), the change counts of the working tree when that is selected, or how many
 * commits are selected. A change of the hosting providers shows the node again.
 */
public final class NodeSelectionHandler {
    @NotNull
    private final EventBus eventBus;
    @NotNull
    // A provider's new data (e.g. comments on the commit) is written into the shown details anew.
    private final EventBus.Listener providerListener = event -> UiThread.execOrSchedule(this::renderAnew, this);
    @Nullable
    private Text text;
    @Nullable
    private LogNode node;
    private int selectedCount;
    @Nullable
    private LogSelectionController selectionController;
    @Nullable
    private CommitTable commitTable;
    /** The details of the one selected commit, shown in place of the text. */
    @NotNull
    final CommitDetailsView details;
    @NotNull
    private final LogView view;
    @Nullable
    private Control detailsControl;
    @Nullable
    private StackLayout stack;

    /**
     * @param navigator    moves the graph's selection, for the commits the pane links to
     * @param textSettings the program's text settings
     */
    public NodeSelectionHandler(boolean standalone, @NotNull Shell shell, @NotNull EventBus providerEvents, @NotNull EventBus eventBus, @NotNull RevelationListener navigator,
            @NotNull NotesStore notesStore, @NotNull GitCommandFactory jobRunner, @NotNull Object textSettings, @NotNull UrlValidator windowManager, @NotNull LogView view,
            @NotNull HandleSource fileWatcher, @NotNull ViewFactory viewFactory, @NotNull LogView owner, @NotNull ProcessLauncher processLauncher, @NotNull SelectionContext historyModel,
            @NotNull UiContext uiContext) {
        this.eventBus = providerEvents;
        this.view = view;
        details = new CommitDetailsView(true, view.commentsController.withComments(new CommitNotesProvider()), new RemoteCommitUrls(), navigator, view.context.getSyntaxSupport(), view.context.getHeaderImageProvider(),
                () -> view.treeModelStore.getNodeCache() != null ? view.treeModelStore.getNodeCache().getRepository().getRoot() : null, fileWatcher, view.context.getOptions(), uiContext);
        providerEvents.addListener(providerListener);
    }

    /**
     * The Commit pane; it is placed beside the Files pane's table in the host.
     */
    @NotNull
    public Pane createPane(@NotNull Object fileTable, @NotNull PaneRegistry registry, @NotNull TabHost host) {
        return new Pane("details", "Commit", registry) {
            @Override
            @NotNull
            protected Control createControl(@NotNull Composite parent) {
                final Composite box = new Composite(parent, SWT.NONE);
                stack = new StackLayout();
                box.setLayout(stack);
                text = new Text(box, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
                detailsControl = details.createControl(box);
                // The details are written only while shown: once the pane's tab is shown, the selected commit's are.
                box.addListener(SWT.Show, event -> box.getDisplay().asyncExec(() -> {
                    if (!detailsControl.isDisposed()) {
                        details.refresh();
                    }
                }));
                render();
                return box;
            }

            @Override
            protected void clear() {
                show(null, null, false);
            }
        };
    }

    public void setSelectionController(@NotNull LogSelectionController selectionController) {
        this.selectionController = selectionController;
    }

    public void setCommitTable(@NotNull CommitTable commitTable) {
        this.commitTable = commitTable;
    }

    /**
     * Takes the number of selected commits, shown while no single node is.
     */
    public void update(@NotNull LogSelectionController selectionController) {
        selectedCount = selectionController.getCommitCount();
        render();
    }

    /**
     * Shows the node, or no node for none or a range of commits; focus moves the keyboard focus
     * to the pane.
     */
    public void show(@Nullable LogNode node, @Nullable CommitRef ref, boolean focus) {
        this.node = node;
        render();
        if (focus && text != null && !text.isDisposed()) {
            text.setFocus();
        }
    }

    public void dispose() {
        eventBus.removeListener(providerListener);
    }

    private void renderAnew() {
        render();
        details.refresh();
    }

    private void render() {
        if (text == null || text.isDisposed()) {
            return;
        }
        text.setText(describe(node, selectedCount));
        // One commit shows its details; the working tree, none or several show the text.
        final Commit commit = node != null ? node.getCommit() : null;
        stack.topControl = commit != null ? detailsControl : text;
        text.getParent().layout();
        details.setSelectionModel(view.graphPane.getTable());
        details.setItem(commit, false);
    }

    @NotNull
    static String describe(@Nullable LogNode node, int selectedCount) {
        if (node == null) {
            return selectedCount > 1 ? selectedCount + " commits selected" : "";
        }
        Commit commit = node.getCommit();
        if (commit == null) {
            WorkingTreeStatus status = node.getWorkingTreeState();
            return status != null ? "Working tree: " + status.getChangedCount() + " changed" : "Working tree";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(Commit.describe(commit)).append('\n');
        if (commit.getAuthorName() != null) {
            builder.append("Author: ").append(commit.getAuthorName());
            if (commit.getAuthorEmail() != null) {
                builder.append(" <").append(commit.getAuthorEmail()).append('>');
            }
            builder.append('\n');
        }
        if (commit.getAuthorDate() != null) {
            builder.append("Date: ").append(commit.getAuthorDate()).append('\n');
        }
        if (commit.getMessage() != null) {
            builder.append('\n').append(commit.getMessage());
        }
        return builder.toString();
    }
}
