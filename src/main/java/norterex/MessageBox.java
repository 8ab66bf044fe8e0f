package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Message texts shared by the dialogs, such as the hint shown under a master password prompt.
 */
public final class MessageBox {
    private static volatile String masterPasswordHint;

    private MessageBox() {
    }

    public static void setMasterPasswordHint(@NotNull String hint) {
        masterPasswordHint = hint;
    }

    @Nullable
    public static String getMasterPasswordHint() {
        return masterPasswordHint;
    }
}
