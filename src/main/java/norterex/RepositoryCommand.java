package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A custom command on the repositories and folders selected in a {@link RepositoryTree}.
 */
public interface RepositoryCommand {
	void execute(@NotNull Set<Repository2> repositories, @NotNull Set<RepositoryFolder> folders);
}
