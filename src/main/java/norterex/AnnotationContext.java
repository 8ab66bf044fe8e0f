package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame view of one file as {@link Annotator#annotate} makes it: the file, its line
 * attribution, the window title, the services and git executable the view runs with. Its line
 * menu checks out the line's commit; its blame menu blames the file at the line's commit.
 */
public final class AnnotationContext extends AbstractAnnotateView implements BlameView, LineNavigable {
    private final Labelled file;
    private final GitSettings gitSettings;
    private final LineAttribution attribution;
    private final String executable;
    /** The services the view's jobs run with. */
    final ServiceLocator services;
    /** Runs the check-outs of the line menu in the file's repository. */
    final JobContext jobContext;
    private boolean autoClose = true;

    /** Made on the application thread. */
    public AnnotationContext(@NotNull Labelled file, @NotNull GitSettings gitSettings, @NotNull LineAttribution attribution,
                             @NotNull String title, @NotNull ServiceLocator services, @NotNull String executable) {
        super(file, new ColorPalette(Display.getCurrent(), new RGB(255, 236, 196), new RGB(255, 255, 255), 8), attribution, title, services,
                file.getPath().getPathString(), true);
        this.file = file;
        this.gitSettings = gitSettings;
        this.attribution = attribution;
        this.executable = executable;
        this.services = services;
        this.jobContext = createJobContext(services);
    }

    /**
     * The job runner of the file's repository, made of the app's services as a window makes its
     * own: sessions from the app's repository handles and git executable, jobs on its executor.
     */
    @NotNull
    private JobContext createJobContext(@NotNull ServiceLocator services) {
        UiContext uiContext = getUiContext();
        ClientFactory clients = new ClientFactory(services.getFileWatcher(), services.getCommandLauncher(),
                new CachedConfigLookup(services::getCommandLauncher));
        JobRunner jobRunner = new JobRunner(clients, services.getExecutor(), PromptPolicy.AUTO, ProgressMonitor2.DEFAULT);
        // The view has no log columns to reset.
        GitCommandFactory commandFactory = new GitCommandFactory(new ProgressTracker(services.getBackgroundTasks(), false, uiContext), clients,
                services.getHostingProviders(), services.getWorkbench(), () -> {
        });
        return new JobContext(file.getEnvironment(), new HeadRunner(jobRunner, commandFactory, uiContext));
    }

    @Override
    protected AnnotatePresenter createPresenter(@NotNull AnnotateSettings settings, @NotNull HighlightState highlightState,
                                                @NotNull AnnotationTable annotationTable, @Nullable AnnotateContentView historyView,
                                                @NotNull FocusTracker focusManager, @NotNull Options options,
                                                @NotNull TabFolderPanel toolbar, TabPane tabPane,
                                                @NotNull ColorPalette palette, @NotNull TabPane tabPaneSource, @NotNull UiContext uiContext) {
        return new AnnotatePresenter(settings, annotationTable, historyView, focusManager, toolbar, palette, attribution);
    }

    /** Checks out the commit of the line (CheckoutBranchTask). */
    @Nullable
    @Override
    protected LoggingInit createLineMenu(@NotNull Labelled repository, @NotNull AnnotatedLine line,
                                         @NotNull HighlightState highlightState, @NotNull TabPane tabPane) {
        if (!(line.getRevision() instanceof AnnotatedCommit commit)) {
            return null;
        }
        return new CheckoutBranchTask(this, "Check Out " + CommitNames.getShortName(commit.getCommitId()), commit, repository);
    }

    /** Blames the file as it was at the commit of the line, in a view of its own. */
    @Nullable
    @Override
    protected LoggingInit createBlameMenu(@NotNull Labelled repository, @NotNull AnnotatedLine line) {
        if (!(line.getRevision() instanceof AnnotatedCommit commit)) {
            return null;
        }
        UiContext uiContext = getUiContext();
        return new LoggingInit("Blame " + CommitNames.getShortName(commit.getCommitId())) {
            @Override
            protected void execute() {
                services.getExecutor().execute(() -> {
                    try {
                        BlameView view = Annotator.annotate(repository, commit.getCommitId(), services, gitSettings, ProgressDialog.NONE,
                                CommitFilter.DEFAULT, uiContext);
                        if (view != null) {
                            ApplicationThread.runOnUi(view::open);
                        }
                    } catch (GitException ex) {
                        ApplicationThread.runOnUi(() -> ExceptionHandler.handle(ex, true, uiContext));
                    }
                });
            }
        };
    }

    /** Opens the view and keeps it among the app's views until its window closes. */
    @Override
    public void open() {
        super.open();
        ViewContainer views = services.getViewRegistry().getContent();
        if (!views.getViews().contains(this)) {
            views.add(this);
            getShell().addListener(SWT.Dispose, event -> views.remove(this));
        }
    }

    @NotNull
    @Override
    public Labelled getFile() {
        return file;
    }

    @Override
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }
}
