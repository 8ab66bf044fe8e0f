package norterex;

/**
 * Icon names of the Changes view actions.
 */
public final class ChangesIcons {
    private ChangesIcons() {
    }

    public static String reload() {
        return "reload";
    }

    public static String swap() {
        return "swap";
    }
}
