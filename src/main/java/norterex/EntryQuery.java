package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Something that names an SVN location (such as a commit's git-svn-id) and can be looked up among
 * the svn-remotes.
 */
public interface EntryQuery {
  /** @param remotes the svn-remotes by name */
  @Nullable
  RemoteSpec findRemote(@NotNull Map<String, RemoteSpec> remotes);

  @Nullable
  RemoteLocation locate(@NotNull RemoteSpec remote);
}
