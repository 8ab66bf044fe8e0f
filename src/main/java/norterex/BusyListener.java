package norterex;

/**
 * Told when a repository window starts and ends a piece of work that makes it busy.
 */
public interface BusyListener {
    void onStart();

    void onEnd();
}
