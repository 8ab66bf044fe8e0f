package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the URL of a Subversion submodule is checked before the submodule is cloned from it.
 */
@FunctionalInterface
interface Host {
    /** Whether a Subversion repository answers at the URL. */
    boolean isRepository(@NotNull SvnUrl url);
}
