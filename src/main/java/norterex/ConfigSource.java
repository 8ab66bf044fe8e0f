package norterex;

/**
 * The source a repository's configuration is read from, as a repository context serves it.
 */
public interface ConfigSource {
}
