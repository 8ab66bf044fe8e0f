package norterex;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * What a drop in the log needs to act: the service that shows the drop menu, and the runner of
 * the git operation an item starts, which refreshes the log once the operation is done.
 */
public final class DropService {
    @NotNull
    private final DropMenuService menuService;
    @NotNull
    private final JobRunner jobRunner;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final Runnable afterOperation;
    private final AtomicInteger running = new AtomicInteger();

    public DropService(@NotNull DropMenuService menuService, @NotNull JobRunner jobRunner, @NotNull UiContext uiContext,
                       @NotNull Runnable afterOperation) {
        this.menuService = menuService;
        this.jobRunner = jobRunner;
        this.uiContext = uiContext;
        this.afterOperation = afterOperation;
    }

    @NotNull
    public DropMenuService getMenuService() {
        return menuService;
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }

    /** Whether an operation started by a drop is still running. */
    public boolean isBusy() {
        return running.get() > 0;
    }

    /**
     * Starts the operation in the background; when it ends (also on failure) the log is refreshed,
     * and its failure or result shown.
     */
    @NotNull
    public CompletableFuture<OperationResult> run(@NotNull String name, @NotNull GitOperation operation) {
        running.incrementAndGet();
        return GitJob.report(jobRunner.submit(operation, new JobOptions(name)).whenComplete((result, error) -> {
            running.decrementAndGet();
            afterOperation.run();
        }), uiContext);
    }
}
