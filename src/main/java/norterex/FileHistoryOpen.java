package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the history of one file. As a task it opens the log window of the file's Git repository
 * through the window manager; {@link #open} serves Mercurial files, for which this build has no
 * history view, and says so.
 */
public final class FileHistoryOpen implements Task {
    private final Labelled file;
    private final FileLogMode mode;
    private final UrlValidator logOpener;
    private final UrlValidator blameOpener;
    private final LaunchOptions options;

    public FileHistoryOpen(@NotNull Labelled file, @NotNull FileLogMode mode, @NotNull UrlValidator logOpener, @NotNull UrlValidator blameOpener, @NotNull LaunchOptions options) {
        this.file = file;
        this.mode = mode;
        this.logOpener = logOpener;
        this.blameOpener = blameOpener;
        this.options = options;
    }

    @Override
    public void run(@NotNull CommitFilter filter) {
        UrlValidator.LOG.info("File history (" + mode + ") of " + file);
        new GitLogOpen(file, LogRevisionSpec.DEFAULT, logOpener.context.getRepositoryProvider(), options).run(filter);
    }

    /** The history view of a Mercurial file, or null when none could be opened. */
    @Nullable
    public static FileHistoryView open(@NotNull Labelled file, @NotNull FileLogMode mode, @NotNull UrlValidator logOpener, @NotNull UrlValidator blameOpener,
                                       @NotNull ProgressDialog progress, @NotNull CommitFilter filter, @NotNull UiContext uiContext) {
        ApplicationThread.runOnUi(() -> MessageDialogs.showMessage("sgMainFrameHgHistoryUnavailable", "File History",
                "The history of Mercurial files cannot be shown.", String.valueOf(file), false, uiContext));
        return null;
    }
}
