package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * What a view or an editor is given of the app's services: the executor its background work
 * (reading and writing files, running commands) runs on.
 */
public interface ServiceProvider {
    @NotNull
    Executor getExecutor();
}
