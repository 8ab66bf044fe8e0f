package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link LogReader} of one git-svn repository.
 */
final class LogReaderImpl implements LogReader {
  private final GitSvnRepository repository;

  LogReaderImpl(@NotNull GitSvnRepository repository) {
    this.repository = repository;
  }
}
