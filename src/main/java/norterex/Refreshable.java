package norterex;

/**
 * A listener that is told to schedule a refresh of what it shows.
 */
public interface Refreshable {

    void schedule();
}
