package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The content of a repository window: its repositories.
 */
public interface RepositoryContent extends FrameContent {
    @NotNull
    RepositoriesView getRepositoriesView();
}
