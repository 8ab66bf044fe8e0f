package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The label of a pull request at its versions: "PR feature -> main", linking to the pull request.
 */
final class PullRequestLinks {
    private PullRequestLinks() {
    }

    static @NotNull LinkAction forPullRequest(@NotNull PullRequest pr) {
        return new LinkAction("PR " + pr.getSourceBranch().getShortName() + " -> " + pr.getTargetBranch().getShortName(),
                "review-prs://" + pr.getId());
    }
}
