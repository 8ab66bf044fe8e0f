package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitLab project a remote of the local repository points to, with the account it is read with.
 */
final class AccountEntry {
    private final @NotNull RepositoryRef key;
    private final @NotNull RemoteRepo value;

    AccountEntry(@NotNull RepositoryRef key, @NotNull RemoteRepo value) {
        this.key = key;
        this.value = value;
    }

    @NotNull
    RepositoryRef getKey() {
        return key;
    }

    @NotNull
    RemoteRepo getValue() {
        return value;
    }
}
