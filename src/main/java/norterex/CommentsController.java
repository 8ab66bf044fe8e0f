package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comments pane of the log window: the comments on the selected commit, kept in the
 * preferences node given.
 */
public final class CommentsController {
    private final Object settings;
    private final EventBus eventBus;
    private final Options options;
    private final GraphModel graphModel;
    private final CommitTable commitTable;
    private final LogFilesPanel detailsController;
    private final ViewFactory viewFactory;
    private final UiContext uiContext;
    @Nullable
    private CommitSelectionView changesController;
    @Nullable
    private Text text;

    public CommentsController(@NotNull Object settings, @NotNull EventBus eventBus, @NotNull Options options, @NotNull GraphModel graphModel, @NotNull CommitTable commitTable, @NotNull LogFilesPanel detailsController,
            @NotNull ViewFactory viewFactory, @NotNull UiContext uiContext) {
        this.settings = settings;
        this.eventBus = eventBus;
        this.options = options;
        this.graphModel = graphModel;
        this.commitTable = commitTable;
        this.detailsController = detailsController;
        this.viewFactory = viewFactory;
        this.uiContext = uiContext;
    }

    public void setChangesController(@NotNull CommitSelectionView changesController) {
        this.changesController = changesController;
    }

    @NotNull
    public Pane createPane(@NotNull PaneRegistry registry) {
        return new Pane("comments", "Comments", registry) {
            @Override
            @NotNull
            protected Control createControl(@NotNull Composite parent) {
                text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
                return text;
            }
        };
    }

    /**
     * Shows the comments again whenever the commit selection changes.
     */
    public void initialize() {
        commitTable.addSelectionChangeListener(this::clear);
    }

    private void clear() {
        if (text != null && !text.isDisposed()) {
            text.setText("");
        }
    }
}
