package norterex;

/**
 * Where a git command that talks to a remote gets its credentials from. {@link #DEFAULT} leaves
 * them to git's own configuration (credential helpers, SSH agent).
 */
public interface PasswordProvider {
    PasswordProvider DEFAULT = new PasswordProvider() {
    };
}
