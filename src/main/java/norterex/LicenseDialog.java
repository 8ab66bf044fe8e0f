package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A licence notice: an {@link ErrorDialog} with the given icon and one button, that closes by
 * itself after a timeout.
 */
public final class LicenseDialog {

    private final ErrorDialog dialog;

    /**
     * style holds the SWT shell style bits the caller asks for; the window uses ErrorDialog's own.
     * timeoutMillis is rounded down to whole seconds.
     */
    public LicenseDialog(int style, int icon, @NotNull String id, @NotNull String title, int timeoutMillis, @NotNull String message,
                         @NotNull String details, @NotNull String buttonLabel, @NotNull UiContext context) {
        dialog = ErrorDialog.create(id, title, message, details, false, context);
        dialog.setIcon(icon);
        dialog.addButton(buttonLabel);
        dialog.setTimeout(timeoutMillis / 1000);
    }

    public void show(@NotNull ProgressDialog progress, @NotNull Handlers handlers) {
        dialog.show(progress, handlers);
    }

    public void onClose(@NotNull ErrorDialogAction action) {
        dialog.onClose(action);
    }
}
