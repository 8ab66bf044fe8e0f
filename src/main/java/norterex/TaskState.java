package norterex;

/**
 * How the work a {@link TaskRunner} was given last ended, as far as it was told: a stage or
 * unstage that did not complete marks it FAILED.
 */
public enum TaskState {
    OK, FAILED
}
