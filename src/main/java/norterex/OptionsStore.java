package norterex;

/**
 * The stored options of one repository window's context.
 */
public interface OptionsStore {
}
