package norterex;

import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;

/**
 * The services of a repository model: its view context, lock, index and clock.
 */
public interface RepoHandle extends ViewContext {

    @NotNull
    Lock getLock();

    @NotNull
    RepoIndex getRepoIndex();

    @NotNull
    Clock getClock();
}
