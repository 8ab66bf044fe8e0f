/*
 * Signals that the directory at the held path is not a valid repository, and keeps that path for
 * callers through getPath.
 */
package norterex;

import java.nio.file.Path;

public final class InvalidRepositoryException extends GitException {
  private final Path path;

  public InvalidRepositoryException(Path path) {
    super("Repository '" + path + "' is not valid.");

    this.path = path;
  }

  public Path getPath() {
    return path;
  }
}
