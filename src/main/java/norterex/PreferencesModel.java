package norterex;

/**
 * The user's preferences, which are also the stored configuration: the fonts and the font size.
 */
public interface PreferencesModel extends ConfigModel {
    FontSettings getFonts();

    int getFontSize();
}
