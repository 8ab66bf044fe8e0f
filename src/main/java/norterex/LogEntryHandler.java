/*
 * Receives reported log entries; returning false stops any further entries.
 */
package norterex;

public interface LogEntryHandler {
    boolean handleLogEntry(LogEntry logEntry);
}
