package norterex;

/**
 * The kind of a transient message, which picks its icon.
 */
public enum MessageKind {
    DEFAULT,
    WARNING,
    ERROR
}
