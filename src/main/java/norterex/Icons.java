package norterex;

/**
 * The texts of the Commit action.
 */
public final class Icons {
    private Icons() {
    }

    public static String commitTitle() {
        return "Commit...";
    }

    public static String commitToolbarTitle() {
        return "Commit";
    }

    public static String commitTooltip() {
        return "Commit the staged changes.";
    }

    /** The build has no dialog images, so dialogs show none. */
    public static org.eclipse.swt.graphics.Image getDialogIcon() {
        return null;
    }
}
