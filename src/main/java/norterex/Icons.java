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

    private static org.eclipse.swt.graphics.Image expandIcon;

    /** The icon of the commit message panel's expand toggle; a blank image until the artwork is added, made once. */
    public static org.eclipse.swt.graphics.Image getExpandIcon() {
        if (expandIcon == null || expandIcon.isDisposed()) {
            expandIcon = new org.eclipse.swt.graphics.Image(org.eclipse.swt.widgets.Display.getCurrent(), 16, 16);
        }
        return expandIcon;
    }

    /** The icon of the revert dialog; the same as {@link #getDialogIcon()}. */
    public static org.eclipse.swt.graphics.Image revert() {
        return getDialogIcon();
    }

    /** The icon of the input dialogs; the same as {@link #getDialogIcon()}. */
    public static org.eclipse.swt.graphics.Image defaultIcon() {
        return getDialogIcon();
    }
}
