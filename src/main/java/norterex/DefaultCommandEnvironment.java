package norterex;

import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The plain setting of a git command: no extra variables or config values, the caller's cancel
 * token, never cancelled on its own.
 */
public final class DefaultCommandEnvironment implements CommandEnvironment, CommandEnvironmentFactory {
    public static final DefaultCommandEnvironment INSTANCE = new DefaultCommandEnvironment();

    private DefaultCommandEnvironment() {
    }

    @Override
    public @NotNull CommandEnvironment create(@NotNull Path workingDirectory, boolean inheritEnvironment, @Nullable String displayPassword) {
        return this;
    }

    @Override
    public void applyEnvironment(@NotNull Map<String, String> values) {
    }

    @Override
    public void collectConfig(@NotNull Map<String, String> config) {
    }

    @Override
    public CommitFilter filter(@NotNull CommitFilter filter) {
        return filter;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void complete(@NotNull ProcessFailure failure) {
    }
}
