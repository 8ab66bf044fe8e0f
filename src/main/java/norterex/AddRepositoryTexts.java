package norterex;

/**
 * Menu texts of the AddRepository actions.
 */
public final class AddRepositoryTexts {
    private AddRepositoryTexts() {
    }

    public static String title() {
        return "Add or Create...";
    }
}
