package norterex;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.text.DateFormat;

import com.miratra.common.io.ContentFactory;
import com.miratra.q.core.prop.PropDescBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the working-tree side of a diff and holds the setting whether index and commit sides are
 * shown through the smudge filters.
 */
final class StreamHelper
{
   static final PropDescBase SETTINGS = new ApplyFiltersProperty();

   private StreamHelper()
   {
   }

   /**
    * The content of the working-tree file (or submodule) at path, paired with whether it is a
    * plain file on disk that may be opened in an external program. Null when nothing exists at
    * the path.
    *
    * @param file the path resolved below the working tree
    */
   @Nullable
   static Pair2<ContentFactory, Boolean> open(@NotNull final Path file, @NotNull final RepositoryFiles files, @NotNull final RepoPath path, @NotNull final DateFormat dateFormat)
   {
      final ContentFactory content = ContentLoader.loadWorkingTree(path, dateFormat, files);
      if (content == null)
      {
         return null;
      }
      return new Pair2<>(content, Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS));
   }
}
