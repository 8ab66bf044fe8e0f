package norterex;

/**
 * How a git command ended, as reported to its {@link CommandEnvironment}.
 */
public enum ProcessFailure {
    success,
    /** Non-zero exit whose stderr reads as an authentication failure. */
    failure_authentication,
    /** Any other failure, including cancellation and exceptions. */
    failure_other
}
