package norterex;

/**
 * Colour keys of the text styles.
 */
final class Styles {
    static final String AUXILIARY = "table.auxiliary.foreground";

    private Styles() {
    }
}
