package norterex;

/**
 * The stored configuration of the program, as the preferences model offers it.
 */
public interface ConfigModel {
}
