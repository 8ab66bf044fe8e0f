/*
 * Answers RefResolver queries from a JGit Repository: resolve looks up the ref's full name and
 * converts a hit to a CommitId, returning null when nothing resolves.
 */
package norterex;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryRefResolver implements RefResolver {

  final Repository repository;

  RepositoryRefResolver(Repository repository) {
    this.repository = repository;
  }

  @Nullable
  @Override
  @SneakyThrows
  public CommitId resolve(@NotNull RefName refName) {
    // @SneakyThrows lets the IOException of Repository.resolve escape unchecked.
    final ObjectId objectId = repository.resolve(refName.getFullName());
    return (objectId != null ? CommitIdConverter.toCommitId(objectId) : null);
  }

  @Nullable
  @Override
  public RefName getCurrentBranch() {
    return (RefName) RefDatabase.read(repository).getHead();
  }

}
