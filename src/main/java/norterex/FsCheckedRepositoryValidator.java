/*
 * Holds the FS given at construction and reports it through getFs, while isAllowed returns false
 * for every repository and key whatever defaultValue is passed.
 */
package norterex;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public final class FsCheckedRepositoryValidator implements RepositoryValidator {
  private final FS fs;

  public FsCheckedRepositoryValidator(FS fs) {
    this.fs = fs;
  }

  @Override
  public boolean isAllowed(@NotNull Repository repository, @NotNull String overriddenName, @NotNull String keyName, boolean defaultValue) {
    return false;
  }

  @Override
  public FS getFs() {
    return fs;
  }
}
