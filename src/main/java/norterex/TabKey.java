package norterex;

/**
 * Identifies a tab of review items; keys are compared by identity.
 */
public interface TabKey {
}
