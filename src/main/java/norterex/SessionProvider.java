package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens git sessions on a repository for the background tasks of a hosting provider.
 */
interface SessionProvider {
    /** Opens a session on the repository; the caller closes it. */
    @NotNull
    ClientEnvironment openSession(@NotNull GitEnvironment repository, int mode);
}
