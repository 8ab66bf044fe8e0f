package norterex;

/**
 * How changes inside lines are compared: whether whitespace counts.
 */
public record DiffConfig(boolean ignoreWhitespace) {
}
