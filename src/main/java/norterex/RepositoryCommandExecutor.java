package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a {@link RepositoryCommand} on the tree's selection while holding the repository list's
 * lock, then lets the tree show the result.
 */
final class RepositoryCommandExecutor {
	private final RepoLister repositoryManager;
	private final RepositoryCommand command;
	private final RepositoryTree tree;

	RepositoryCommandExecutor(@NotNull RepoLister repositoryManager, @NotNull RepositoryCommand command, @NotNull RepositoryTree tree) {
		this.repositoryManager = repositoryManager;
		this.command = command;
		this.tree = tree;
	}

	void execute() {
		final Set<Repository2> repositories = new HashSet<>();
		final Set<RepositoryFolder> folders = new HashSet<>();
		tree.collectSelection(repositories, folders);
		repositoryManager.computeLocked(() -> {
			command.execute(repositories, folders);
			return null;
		});
		tree.scheduleUpdate();
	}
}
