package norterex;

/**
 * A repository context seen as the source of its repository's events.
 */
public interface RepoEventSource {
}
