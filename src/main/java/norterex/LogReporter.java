/*
 * Sink for finished log entries; returning false halts emission of further entries.
 */
package norterex;

public interface LogReporter {
    boolean report(LogEntry logEntry);
}
