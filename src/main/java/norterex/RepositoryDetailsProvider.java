package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the {@link RepositoryDetails} of the known repositories by path; listeners are scheduled
 * when details change.
 */
public interface RepositoryDetailsProvider {
    /** The details of the repository; with create, empty details are added for an unknown one. */
    @Nullable
    RepositoryDetails getDetails(@NotNull Path origin, boolean create);

    boolean isBackgroundOperating(@NotNull Path origin);

    void setAheadBehind(@NotNull Path origin, int ahead, int behind, @Nullable String localOid);

    void setLocalModifications(@NotNull Path origin, boolean localModifications, @NotNull String branch, boolean bare);

    void setIncomingRemoteCommits(@NotNull Path path, boolean incomingRemoteCommits);

    void setBackgroundOperating(@NotNull Path origin, boolean operating);

    void setCloning(@NotNull Path origin, boolean cloning);

    void markLocalRefreshed(@NotNull Path origin);

    void markRemotePolled(@NotNull Path origin);

    void markRemoteFetched(@NotNull Path origin);

    void addListener(@NotNull Refreshable listener);

    void removeListener(@NotNull Refreshable listener);
}
