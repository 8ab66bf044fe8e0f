package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user of the program on the hosting accounts.
 */
public interface CurrentUser {
    /** The user's login on the account, null if not logged in. */
    @Nullable
    String getLogin(@NotNull String accountId);
}
