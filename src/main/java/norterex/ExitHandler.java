package norterex;

/**
 * What a window does when the work a task does for it leaves nothing to show.
 */
public interface ExitHandler {
}
