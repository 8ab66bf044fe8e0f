package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the settings shared by the client environments, such as the git executable to use.
 */
public interface EnvironmentSource {

    @NotNull
    GitExecutorProvider createClientEnvironmentGlobals();
}
