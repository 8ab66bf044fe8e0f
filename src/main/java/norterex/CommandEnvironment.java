package norterex;

import java.util.Map;

import com.miratra.io.ProcessRunner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The setting one git command runs in: extra environment variables and "-c" config values, its
 * cancelling, and the outcome it is told when the command ends.
 */
public interface CommandEnvironment extends ProcessRunner.Cancellation {
    /** Adds this command's variables to values. */
    void applyEnvironment(@NotNull Map<String, String> values);

    /** Adds the config values to pass as "-c key=value". */
    void collectConfig(@NotNull Map<String, String> config);

    /** The cancel token to use for the command, given the caller's. */
    @Nullable
    CommitFilter filter(@NotNull CommitFilter filter);

    @Override
    boolean isCancelled();

    /** Called once when the command has ended, however it ended. */
    void complete(@NotNull ProcessFailure failure);
}
