package norterex;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a Git log window for a file's repository through the window manager; as a task, the
 * window shows once it is created on the UI thread.
 */
public final class GitLogOpen implements Task {
    private final Labelled file;
    private final LogRevisionSpec revision;
    private final ServiceLocator services;
    private final LaunchOptions options;

    public GitLogOpen(@NotNull Labelled file, @NotNull LogRevisionSpec revision, @NotNull ServiceLocator services, @NotNull LaunchOptions options) {
        this.file = file;
        this.revision = revision;
        this.services = services;
        this.options = options;
    }

    @Override
    public void run(@NotNull CommitFilter filter) {
        if (filter.isCancelled()) {
            return;
        }
        ApplicationThread.runOnUi(() -> open(services, file, revision, options.getUiContext(), result -> {
            final AppView view = (AppView) ((Pair2) result).getFirst();
            view.show();
        }));
    }

    /**
     * Creates the log window of the file on the UI thread, adds it to the window host, opens the
     * file's repository in it through the window manager and passes it with its UI context to the
     * callback, which shows it; true once the window is created.
     */
    public static boolean open(@NotNull ServiceLocator services, @NotNull Labelled file, @NotNull LogRevisionSpec revision,
                               @NotNull UiContext uiContext, @NotNull Consumer<Object> callback) {
        final LogView view = ApplicationThread.callOnUi(() -> {
            final LogView created = new LogView(services);
            created.logFile = file;
            created.logRevision = revision;
            created.open();
            services.getWindowManager().context.getWindowHost().getContent().add(created);
            services.getWindowManager().openRepositories(Set.of(services.getRepositoryManager().getOrAdd(file.getRepoItem().getPath(), true, null)), created, WindowMode.log, false, true);
            return created;
        }, null);
        if (view == null) {
            return false;
        }
        UrlValidator.LOG.info("Log window for " + file + " at " + revision);
        ApplicationThread.runOnUi(() -> callback.accept(new Pair2<>(view, view.getUiContext())));
        return true;
    }

    /**
     * Asks, through the executor, whether the existing view should be reused: yes runs existing,
     * no runs create.
     */
    public static void chooseExistingOrNew(@NotNull Executor executor, @NotNull Runnable existing, @NotNull Runnable create, @NotNull UiContext uiContext) {
        executor.execute(() -> {
            if (MessageDialogs.confirm("sgMainFrameReuseView", "Open", "This file's history is already open.",
                    "Show the open view, or cancel to open a new one.", "Show", false, uiContext)) {
                existing.run();
            } else {
                create.run();
            }
        });
    }
}
