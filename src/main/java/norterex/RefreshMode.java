package norterex;

/**
 * How a repository refresh treats what the view holds: DEFAULT updates it, RESET drops the cached
 * state and rebuilds it.
 */
public enum RefreshMode {
    DEFAULT,
    RESET
}
