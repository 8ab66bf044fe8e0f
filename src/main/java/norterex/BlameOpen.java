/*
 * Opens a file's blame view from a known file or from a path that must first be resolved to a
 * repository file. Both paths annotate the file on the calling thread and hand the finished view
 * to the UI thread. Only there is the view opened, added to the window host's content and, if
 * requested, moved to the line.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The task that opens a file's blame view: it locates the file when given a path, annotates it at
 * the commit (or HEAD) and shows the view through the window manager, at the line when given.
 */
public final class BlameOpen implements Task {
    private final Labelled file;
    private final Path path;
    private final Integer line;
    private final CommitId commitId;
    private final NorteRexApp app;
    private final LaunchOptions options;

    /**
     * The two factories set exactly one of file and path; run resolves path only when file is
     * null.
     */
    private BlameOpen(@Nullable Labelled file, @Nullable Path path, @Nullable Integer line, @Nullable CommitId commitId, @NotNull NorteRexApp app, @NotNull LaunchOptions options) {
        this.file = file;
        this.path = path;
        this.line = line;
        this.commitId = commitId;
        this.app = app;
        this.options = options;
    }

    @NotNull
    public static Task ofFile(@NotNull Labelled file, @Nullable Integer line, @Nullable CommitId commitId, @NotNull NorteRexApp app, @NotNull LaunchOptions options) {
        return new BlameOpen(file, null, line, commitId, app, options);
    }

    @NotNull
    public static Task ofPath(@NotNull Path path, @Nullable Integer line, @Nullable CommitId commitId, @NotNull NorteRexApp app, @NotNull LaunchOptions options) {
        return new BlameOpen(null, path, line, commitId, app, options);
    }

    @Override
    public void run(@NotNull CommitFilter filter) {
        final UiContext uiContext = options.getUiContext();
        Labelled target = file;
        if (target == null) {
            final LocatedPath located = PathLocator.locate(path, false, null, app, uiContext, RefName.DEFAULT);
            // An unresolvable path ends the task after the message is shown on the UI thread, so
            // nothing is annotated.
            if (located == null) {
                ApplicationThread.runOnUi(() -> MessageDialogs.showMessage("sgMainFramePathNotLocatedInRepository", "Blame",
                        path + " is not located in a repository.", "The file might not be versioned.", true, uiContext));
                return;
            }
            target = LabelledFactory.create(located.getFile(), located.getRepoPath());
        }
        // Annotation runs without a progress dialog; a null view or a filter cancelled meanwhile
        // ends the task without showing anything.
        final BlameView view = Annotator.annotate(target, commitId, app.getRepositoryProvider(), app.getRepositoryProvider().getGitSettings(),
                ProgressDialog.NONE, filter, uiContext);
        if (view == null || filter.isCancelled()) {
            return;
        }
        ApplicationThread.runOnUi(() -> {
            view.open();
            app.getWindowHost().getContent().add(view);
            // Only views implementing LineNavigable can jump, and the line is passed on unchanged.
            if (view instanceof LineNavigable && line != null) {
                ((LineNavigable) view).goToLine(line);
            }
        });
    }
}
