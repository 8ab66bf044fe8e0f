package norterex;

/**
 * The application's startup state, handed to views on closing and to the recent-repository menus.
 */
public interface StartupState {
}
