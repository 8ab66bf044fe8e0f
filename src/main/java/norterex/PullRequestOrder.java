package norterex;

import java.util.Comparator;

/**
 * Display order of the pull requests of one commit: by source branch, then newest update first.
 */
final class PullRequestOrder {
    static final Comparator<PullRequest> ORDER = Comparator
            .comparing((PullRequest pr) -> pr.getSourceBranch().getShortName())
            .thenComparing(Comparator.comparingLong((PullRequest pr) -> pr.getUpdate().getMillis()).reversed());

    private PullRequestOrder() {
    }
}
