package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the paths a scan reports against the ranges its scanner was asked to cover. A path
 * outside them is left out of the repository tree and logged together with the scan ranges.
 */
final class ScanNodeFilter {
    private static final Logger2 log = LogFactory.getLogger("norterex.model.scanner");
    private final String parameters;
    private final RepoConfig repo;
    private final StatusScanner scanner;
    private final ProgressMonitor3 progress;
    private final DetailsProvider details;

    ScanNodeFilter(@NotNull String parameters, @NotNull RepoConfig repo, @NotNull StatusScanner scanner, @NotNull ProgressMonitor3 progress, @NotNull DetailsProvider details) {
        this.parameters = parameters;
        this.repo = repo;
        this.scanner = scanner;
        this.progress = progress;
        this.details = details;
    }

    /**
     * Whether the path lies in the scan ranges. Once the scan is cancelled its results are dropped
     * anyway, so nothing is checked or logged then.
     */
    boolean accept(@NotNull RepoPath path) {
        if (progress.isCancelled() || scanner.getPathMatcher().isIncluded(path)) {
            return true;
        }
        StringBuilder message = new StringBuilder();
        message.append("Scan of ").append(repo.getPath()).append(" [").append(parameters).append("] reported ").append(path).append(" outside its ranges\n");
        details.appendDetails(message);
        log.warn(message.toString());
        return false;
    }
}
