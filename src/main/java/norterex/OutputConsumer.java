package norterex;

import com.miratra.io.ProcessRunner;

/**
 * Edits the environment variables of a process about to start.
 */
@FunctionalInterface
public interface OutputConsumer extends ProcessRunner.EnvironmentSetup {
}
