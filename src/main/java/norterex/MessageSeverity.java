package norterex;

/**
 * How serious a message to the user is.
 */
public enum MessageSeverity {
    INFO, WARNING, ERROR
}
