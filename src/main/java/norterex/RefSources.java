package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Where the branches view gets the remotes of a repository from: one {@link RemoteEntry} a
 * remote.
 */
public interface RefSources {
    /** Reads the remotes from the repository's configuration. */
    RefSources DEFAULT = (repo, refs, refDatabase, hidden) -> {
        List<RemoteEntry> entries = new ArrayList<>();
        for (RefSettings remote : RemoteTracking.loadFromPath(repo.getPath(), new FsCheckedRepositoryValidator(ValidationMode.DEFAULT)).getRemotes()) {
            entries.add(new RemoteEntry(remote));
        }
        return entries;
    };

    @NotNull
    List<RemoteEntry> load(@NotNull GitEnvironment repo, @NotNull Set<RefName> refs, @NotNull RefDatabase refDatabase, @NotNull Set<RefName> hidden);
}
