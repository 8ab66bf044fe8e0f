/*
 * Contract that pairs a per-repository, per-key yes/no check, given a default value, with the FS
 * that implementations expose.
 */
package norterex;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public interface RepositoryValidator {
  boolean isAllowed(@NotNull Repository repository, @NotNull String overriddenName, @NotNull String keyName, boolean defaultValue);

  FS getFs();
}
