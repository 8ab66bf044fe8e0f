package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The tracking configuration (upstream entry) of each branch of a log's branch data, read from
 * the repository's remote settings when the log state is made.
 */
public final class TrackingLoader {

    @NotNull
    private final Map<RefName, BranchEntry> entries;

    private TrackingLoader(@NotNull Map<RefName, BranchEntry> entries) {
        this.entries = entries;
    }

    @NotNull
    public static TrackingLoader create(@NotNull BranchDataFactory branchData, @NotNull RepoConfig repository,
                                        @NotNull RepositoryValidator validator) {
        final RemoteTracking remotes = RemoteTracking.loadFrom(repository, validator);
        final Map<RefName, BranchEntry> entries = new HashMap<>();
        for (CommitId commit : branchData.getKeys()) {
            final BranchData data = branchData.get(commit);
            if (data == null) {
                continue;
            }
            for (RefName branch : data.branches()) {
                final BranchEntry entry = remotes.findBranchEntry(branch);
                if (entry != null) {
                    entries.put(branch, entry);
                }
            }
        }
        return new TrackingLoader(entries);
    }
}
