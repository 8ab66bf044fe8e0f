package norterex;

/**
 * The theme the preferences choose (see {@link UiSettings} for the theme names).
 */
public interface Theme {
}
