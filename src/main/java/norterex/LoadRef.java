package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file as the tree of one commit holds it: the commit and the file's path.
 */
final class LoadRef
{
   private final CommitId commit;
   private final RepoPath path;

   LoadRef(@NotNull final CommitId commit, @NotNull final RepoPath path)
   {
      this.commit = commit;
      this.path = path;
   }

   @NotNull
   public CommitId getCommit()
   {
      return commit;
   }

   @NotNull
   public RepoPath getPath()
   {
      return path;
   }
}
