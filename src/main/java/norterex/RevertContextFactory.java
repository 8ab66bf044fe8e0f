/*
 * Creates the RevertContext for a repository when RevertFlow opens its dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RevertContextFactory
{
  @NotNull
  RevertContext createContext(@NotNull GitEnvironment repo);
}
