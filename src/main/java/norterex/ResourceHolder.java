package norterex;

/**
 * Holds the resources of a repository model (its event log).
 */
public interface ResourceHolder {
}
