package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where repository problems are shown: the notification area of the window.
 */
public interface NotificationSink {
    void show(@NotNull RepositoryProblem problem);

    void hide(@NotNull RepositoryProblem problem);
}
