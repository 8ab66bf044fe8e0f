package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the user interface shared by several views.
 */
public final class Labels {
    private Labels() {
    }

    /** The label of a commit id. */
    @NotNull
    public static String commit() {
        return "Commit";
    }

    /** The text shown for a message. */
    @NotNull
    public static String message(@NotNull String text) {
        return text;
    }
}
