package norterex;

/**
 * Receives the commands a view runs, to filter and dispatch them.
 */
public interface CommandHandler {
}
