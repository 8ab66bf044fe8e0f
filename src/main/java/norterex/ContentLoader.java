package norterex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;

import com.miratra.common.io.ContentFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Content of one diff side: a file of the working tree, or a path of the index or of a commit's
 * tree. A submodule shows as the text "Subproject commit ID" with the commit's date.
 */
final class ContentLoader
{
   private ContentLoader()
   {
   }

   /**
    * The path in the index, the side a working-tree file is compared with and the index scope
    * shows; null when the index does not track the path.
    */
   @Nullable
   static ContentFactory load(@NotNull final RepoPath path, @NotNull final DateFormat dateFormat, @NotNull final RepositoryFiles files, final boolean applyFilter)
   {
      return load(files, path, TreeRef.INDEX, dateFormat, applyFilter);
   }

   /**
    * The working-tree file of the path; null when nothing exists there.
    */
   @Nullable
   static ContentFactory loadWorkingTree(@NotNull final RepoPath path, @NotNull final DateFormat dateFormat, @NotNull final RepositoryFiles files)
   {
      final Path file = PathUtils3.resolve(files.getContext().getWorkTreeDir(), path);
      if (Files.isDirectory(file, java.nio.file.LinkOption.NOFOLLOW_LINKS))
      {
         // A directory in a diff is a submodule: its checked-out HEAD.
         final CommitInfo head = files.getSubmoduleCommit(path);
         return head != null ? text(describeSubmodule(head.getCommitId(), head, dateFormat)) : null;
      }
      if (!Files.exists(file, java.nio.file.LinkOption.NOFOLLOW_LINKS))
      {
         return null;
      }
      if (Files.isDirectory(file))
      {
         // A link to a directory: its target, as git keeps a link.
         return () -> text(Files.readSymbolicLink(file).toString()).createStream();
      }
      // The working tree already holds the checked-out (smudged) content.
      return () -> Files.newInputStream(file);
   }

   /**
    * The path in the index or in a commit's tree; null when the path is not tracked there.
    *
    * @param applyFilter whether the content goes through the path's smudge filter
    */
   @Nullable
   static ContentFactory load(@NotNull final RepositoryFiles files, @NotNull final RepoPath path, @NotNull final TreeRef ref, @NotNull final DateFormat dateFormat, final boolean applyFilter)
   {
      if (!files.isTrackedFile(path, ref))
      {
         return null;
      }
      if (files.getFileType(path, ref) == FileType.SUBMODULE)
      {
         final Pair2<CommitInfo, CommitId> status = files.getSubmoduleStatus(path, ref);
         return status.getSecond() != null ? text(describeSubmodule(status.getSecond(), status.getFirst(), dateFormat)) : null;
      }
      return () -> files.openStream(path, ref, applyFilter);
   }

   /**
    * "Subproject commit ID", plus the commit date when the submodule has the commit.
    */
   @NotNull
   static String describeSubmodule(@NotNull final CommitId commitId, @Nullable final CommitInfo info, @NotNull final DateFormat dateFormat)
   {
      final String date;
      synchronized (dateFormat)
      {
         date = info != null ? " (" + dateFormat.format(info.getDate()) + ")" : "";
      }
      return "Subproject commit " + commitId + date + "\n";
   }

   @NotNull
   private static ContentFactory text(@NotNull final String text)
   {
      return new com.miratra.io.ByteArraySource(text.getBytes(StandardCharsets.UTF_8))::createStream;
   }
}
