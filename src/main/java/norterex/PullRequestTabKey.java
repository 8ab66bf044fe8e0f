package norterex;

/**
 * The key of the "Pull Requests" tab of one review handler.
 */
final class PullRequestTabKey implements TabKey {
}
