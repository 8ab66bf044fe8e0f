/*
 * A path consumer over the known repositories. accept visits them in list order and each one's
 * scanned repositories in turn. On the first matching scanned repository it selects the owning
 * repository with one FILE change record over that match's scan ranges. If nothing matches,
 * nothing is selected.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the first known repository entry whose path equals the given path and passes it to the sink.
 **/

public class PathSelector implements PathConsumer {
    private final RepositorySink sink;
    private final KnownRepositories source;

    public PathSelector(@NotNull RepositorySink sink, @NotNull KnownRepositories source) {
        this.sink = sink;
        this.source = source;
    }

    @Override
    public void accept(Path path) {
        List< LocalRepository > repos = this.source.getRepositories();
        for (LocalRepository localRepo: repos) {
            Collection< ScannedRepo > scanned = localRepo.getScannedRepos();
            for (ScannedRepo c : scanned) {
                // Path.equals compares paths as given, so the same location written another way,
                // for example relative or containing "..", does not match.
                if (c.getPath().equals( path )) {
                    sink.select(
                            localRepo, Collections.singleton(
                                    new ChangeRecord(c.getScanRanges(), ChangeKind.FILE)
                            )
                    );
                    return;
                }
            }
        }
    }
}
