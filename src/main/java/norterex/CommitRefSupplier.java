package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppContext;

/**
 * Gives the settings context a command-line command works on, made only when the command needs it.
 */
@FunctionalInterface
public interface CommitRefSupplier {
    @NotNull
    AppContext get();
}
