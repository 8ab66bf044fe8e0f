package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the index stat data of Git-LFS files up to date by running git update-index --refresh:
 * git re-runs the clean filter on files whose stat data changed (e.g. after an LFS checkout
 * smudged them), so unchanged LFS files are no longer taken for modified.
 */
final class LfsStateRefresher {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.status.lfs");

    private final ClientRequest workTree;
    private final FileOps git;

    LfsStateRefresher(@NotNull ClientRequest workTree, @NotNull FileOps git) {
        this.workTree = workTree;
        this.git = git;
    }

    /**
     * @param reportUnmerged true to have git list files needing an update or merge; false keeps
     *                       it quiet.
     */
    void refresh(boolean reportUnmerged) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final int exitCode = reportUnmerged
            ? git.execute("update-index", workTree.getRoot(), out, err, InputStream.nullInputStream(), true, null, null, CommandObserver.DEFAULT, "--refresh")
            : git.execute("update-index", workTree.getRoot(), out, err, InputStream.nullInputStream(), true, null, null, CommandObserver.DEFAULT, "-q", "--refresh");
        // Exit code 1 only means some files need an update; the refresh itself happened.
        if (exitCode > 1)
            LOG.warn("Refreshing Git-LFS states failed: " + err.toString(StandardCharsets.UTF_8));
    }
}
