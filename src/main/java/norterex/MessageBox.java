package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Message texts shared by the dialogs, such as the hint shown under a master password prompt.
 */
public final class MessageBox {
    private static volatile String masterPasswordHint;

    private final UiContext uiContext;

    private MessageBox() {
        this(null);
    }

    private MessageBox(UiContext uiContext) {
        this.uiContext = uiContext;
    }

    /** A message box shown over the window of the UI context. */
    @NotNull
    public static MessageBox create(@NotNull UiContext uiContext) {
        return new MessageBox(uiContext);
    }

    public static void setMasterPasswordHint(@NotNull String hint) {
        masterPasswordHint = hint;
    }

    @Nullable
    public static String getMasterPasswordHint() {
        return masterPasswordHint;
    }
}
