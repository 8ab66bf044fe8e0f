package norterex;

import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

import org.eclipse.jgit.lib.ProgressMonitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refreshes the log of an open repository that the log window does not show, leaving the graph
 * alone: the repository's log graph cache is built again from the repository and kept in its
 * node cache, where the file, change and review panels find it.
 */
final class Refresher {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.log.refresh");

    private Refresher() {
    }

    /**
     * The state, orphans, graph filter, scan options, graph model and task context serve the
     * working-tree scan and the shown graph; the log load reads none of them. The load stops once the monitor or the cancel token is
     * cancelled; a full or RESET refresh loads the whole log, of the path only (from the commit
     * start when given). Throws GitException when the repository is neither valid nor bare.
     */
    static void refresh(@NotNull NodeCache nodeCache, @NotNull RepositoryState state, @NotNull Set<?> orphans, @NotNull RefreshMode mode, @NotNull RefreshRequest request,
            @Nullable CommitFilter graphFilter, @NotNull ProcessLauncher processLauncher, @NotNull CommitFilter cancelToken, @NotNull ScanOptions options,
            @NotNull ProgressReporter progress, @NotNull GraphModel graphModel, @NotNull OperationContext taskContext, @NotNull ProgressMonitor monitor,
            @NotNull RepoPath path, @Nullable CommitId start) throws GitException {
        RepoRoot root = nodeCache.getRepository().getRoot();
        CommitFilter cancel = () -> monitor.isCancelled() || cancelToken.isCancelled();
        EditFlags editFlags = new EditFlags(request.isFull() || mode == RefreshMode.RESET, false, graphModel.getMarker());
        progress.setText(nodeCache, Messages.get("Initializing"));
        try (ClientEnvironment environment = processLauncher.createClientEnvironment(root)) {
            LogGraphCache logGraph = LogGraphCache.create(root, false, Files.isDirectory(RepoPath.resolve(root.getPath(), path)) ? FileType.DIRECTORY : FileType.FILE,
                    CommitActions.DEFAULT, path, start, true, environment, editFlags,
                    WorkingTreeScans.shared(null), LOG::info, cancel);
            nodeCache.setLogGraph(logGraph);
        }
        // Loads the log of all refs into the cache, through sessions of the same launcher.
        final ClientFactory clients = new ClientFactory() {
            @Override
            public ClientEnvironment createClientEnvironment(@NotNull GitEnvironment environment) {
                return processLauncher.createClientEnvironment(environment);
            }
        };
        final LogGraphCache logGraph = nodeCache.getLogGraph();
        logGraph.bumpCounters();
        logGraph.refresh(clients, new FilteredCommitFunction(true, Collections.emptySet(), false, Collections.emptySet(), new CommitSelection(CommitRef.WORKING_TREE, null)),
                editFlags, taskContext, null, Selector.AS_IS, progress, cancel);
    }
}
