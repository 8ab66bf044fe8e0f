package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user of the program on the hosting accounts: an account is known by the login it connects
 * with (the "user" parameter of its hosting-providers.yml entry).
 */
public enum ProviderKind implements CurrentUser {
    DEFAULT;

    @Nullable
    @Override
    public String getLogin(@NotNull String accountId) {
        return accountId;
    }
}
