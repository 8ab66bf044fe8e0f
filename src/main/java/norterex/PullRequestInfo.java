package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request read from a hosting server: its number, head commit, source branch, state and web
 * page ({@link #getReference()}). The log shows it under its ref {@code refs/pulls/<number>/head}.
 */
public interface PullRequestInfo extends HostedReview {
    long getNumber();

    @NotNull
    String getTitle();

    /** The head commit of the pull request's source branch. */
    @NotNull
    CommitId getCommitId();

    /** The ref the pull request is shown under in the log, {@code refs/pulls/<number>/head}. */
    @NotNull
    RefName getRef();

    /** The pull request's source branch, as named on the server. */
    @NotNull
    String getBranchName();

    boolean isClosed();
}
