package norterex;

/**
 * How urgently a queued task runs: HIGH tasks (opening a repository in a log window) go before
 * DEFAULT ones (background refreshes of pending changes).
 */
public enum TaskPriority {
    HIGH,
    DEFAULT
}
