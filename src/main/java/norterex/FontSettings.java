package norterex;

/**
 * The fonts the preferences choose for the views.
 */
public interface FontSettings {
}
