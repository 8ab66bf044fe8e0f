package norterex;

/**
 * An optional action of a start-up notice, run by its "edit" link (the callers pass none so far).
 */
public interface EditAction extends Runnable {
}
