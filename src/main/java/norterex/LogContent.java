package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The content of a log window: the repositories its log shows.
 */
public interface LogContent extends FrameContent {
    @NotNull
    RepositoriesView getController();
}
