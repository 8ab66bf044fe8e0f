package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the user for the credentials of a server: the user name and password for a URL.
 */
public interface AuthenticationDialogFactory {

    /**
     * The entered user name and password (in this order), null when cancelled.
     */
    @Nullable
    String[] askCredentials(@NotNull String url, @Nullable String user, @NotNull UiContext uiContext);
}
