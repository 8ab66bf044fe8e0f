/*
 * Pairs a repository with a path inside it and derives the name, display path and file from that
 * path. The static helpers gather the distinct repositories of a collection of items into a hash
 * set.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RepoPathItem implements RepoItem {

	public static Set collectRepos(Collection items) {
		Set repos = new HashSet();
		for (RepoItem item : (Collection<RepoItem>) items) {
			repos.add(item.getRepo());
		}
		return repos;
	}

	public static Set collectItems(Collection items) {
		Set items_1 = new HashSet();
		// Each item's getRepoItem must return a RepoRoot, or the cast fails.
		for (Labelled item : (Collection<Labelled>) items) {
			items_1.add((RepoRoot) item.getRepoItem());
		}
		return items_1;
	}

	private final RepoRoot repo;
	private final RepoPath path;

	public RepoPathItem(RepoRoot repo, RepoPath path) {
		this.repo = repo;
		this.path = path;
	}

	/**
	 * Both equals and hashCode throw, so items cannot be compared by value or kept in hash-based
	 * sets; the helpers collect repositories instead.
	 */
	@Override
	public final boolean equals(Object o) {
		throw new ConsistencyException();
	}

	@Override
	public final int hashCode() {
		throw new ConsistencyException();
	}

	@Override
	public final String toString() {
		return "[" + repo + "] " + path;
	}

	@Override
	@NotNull
	public RepoRoot getRepo() {
		return repo;
	}

	@Override
	@NotNull
	public final String getName() {
		return path.getName();
	}

	@Override
	@NotNull
	public final String getDisplayPath() {
		return PathUtils2.toDisplayString(path);
	}

	@Override
	@NotNull
	public final Path getFile() {
		return repo.resolvePath(path);
	}

	@Override
	@NotNull
	public final RepoPath getPath() {
		return path;
	}

	@Override
	@NotNull
	public GitEnvironment getRepoItem() {
		return getRepo();
	}

}
