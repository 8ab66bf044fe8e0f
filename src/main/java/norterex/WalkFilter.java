package norterex;

/**
 * The repository's settings that decorate commit messages, loaded when the log is built and kept
 * with the layout for the message highlighter (CommitGraphLayout.getFilter).
 */
public final class WalkFilter {
}
