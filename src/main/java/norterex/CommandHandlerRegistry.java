package norterex;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The first handler of the command server. It is installed before the app exists; a request that
 * arrives earlier waits here until the app's repository model is set (and its handlers with it),
 * then goes on to the other handlers.
 */
public final class CommandHandlerRegistry implements CommandServerHandle.Handler {
    private static final long WAIT_SECONDS = 120;

    private final CountDownLatch ready = new CountDownLatch(1);
    private volatile Object target;

    public void setTarget(@NotNull Object repositoryModel) {
        target = repositoryModel;
        ready.countDown();
    }

    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        try {
            if (target == null && !ready.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
                return CommandServer.ERROR + " still starting";
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return CommandServer.ERROR + " interrupted";
        }
        return null;
    }
}
