package norterex;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the full message of a log entry's commit in the repository in the background; once the
 * callback is set, the read starts and the callback runs on the UI thread afterwards. A failure is
 * shown over the window instead.
 */
final class Job {
    private final RepoRoot root;
    private final LogEntry entry;
    private final UiContext uiContext;
    @Nullable
    private volatile String message;

    /**
     * remotes are the repository's remote settings as the root last scanned them.
     */
    Job(@NotNull RepoRoot root, @Nullable RemoteTracking remotes, @NotNull LogEntry entry, @NotNull UiContext uiContext) {
        this.root = root;
        this.entry = entry;
        this.uiContext = uiContext;
    }

    void setCallback(@NotNull Callback callback) {
        CompletableFuture.runAsync(() -> message = readMessage()).whenComplete((ignored, failure) -> ApplicationThread.runLater(() -> {
            if (failure != null) {
                ExceptionHandler.handle(failure.getCause() != null ? failure.getCause() : failure, false, uiContext);
            } else {
                callback.call();
            }
        }, null));
    }

    /** The message read, null before the read is done. */
    @Nullable
    String getMessage() {
        return message;
    }

    @NotNull
    private String readMessage() {
        try (Repository repository = new FileRepositoryBuilder().findGitDir(root.getPath().toFile()).build();
             RevWalk walk = new RevWalk(repository)) {
            return walk.parseCommit(CommitIdConverter.toObjectId(entry.commitId())).getFullMessage();
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }
}
