package norterex;

/**
 * Base class of the log graph builders.
 */
public abstract class BuilderBase {
}
