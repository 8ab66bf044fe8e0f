/*
 * Tells the diff where each side of one selected file comes from. createStreams picks the left
 * source by scope. In a working-tree scope the file is opened through StreamHelper and marked
 * writable and toggleable; otherwise it is loaded read-only for the item's anchor. The right
 * source reuses the left for unmodified items; otherwise it comes from the item's origin when one
 * is found. Failing that, a WORKING anchor loads the working file or HEAD depending on scope, and
 * any other anchor gives null. The ContentStreams constructor takes the right source before the
 * left.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SelectionRow implements ContentSource
{
   private final FileSelectionSummary item;
   private final GitEnvironment environment;
   private final DateFormat dateFormat;

   public SelectionRow(final FileSelectionSummary item, final GitEnvironment environment, final DateFormat dateFormat)
   {
      this.item = item;
      this.environment = environment;
      this.dateFormat = dateFormat;
   }

   @Override
   public GitEnvironment getRepository()
   {
      return environment;
   }

   @Override
   public RepoPath getRevision()
   {
      return item.getRepoPath();
   }

   @Override
   public ContentStreams createStreams(final RepositoryFiles files) throws GitException
   {
      final RepoPath path = item.getRepoPath();
      final Anchor anchor = item.getAnchor();
      final ScopeMode scopeMode = item.getScopeMode();
      // Read once per call and passed to every load below.
      final boolean encrypted = StreamHelper.SETTINGS.isEnabled();

      final com.miratra.common.io.ContentFactory leftSource;
      final boolean leftCanOpenExternally;
      final boolean leftCanToggle;
      final boolean leftWritable;
      final boolean leftIndexReferenced;
      if (ScopeMode.affectsWorkingTree(scopeMode))
      {
         final Pair2<com.miratra.common.io.ContentFactory, Boolean> pair = StreamHelper.open(PathUtils3.resolve(files.getContext().getCommit(), path), files, path, dateFormat);
         leftSource = (pair != null) ? pair.getFirst() : null;
         // Only an explicit TRUE allows opening externally. A null pair gives a null left source
         // with external opening off, while toggle and write stay on.
         leftCanOpenExternally = pair != null && Boolean.TRUE.equals(pair.getSecond());
         leftIndexReferenced = leftCanOpenExternally;
         leftCanToggle = true;
         leftWritable = true;
      }
      else
      {
         leftSource = loadSource(path, anchor, scopeMode, files, dateFormat, encrypted);
         leftCanOpenExternally = false;
         // Outside working-tree scopes, only index scope marks the left side as referencing the
         // index.
         leftIndexReferenced = scopeMode == ScopeMode.index;
         leftCanToggle = false;
         leftWritable = false;
      }
      final com.miratra.common.io.ContentFactory rightSource;
      if (item.getMode() == ChangeStatus.UNMODIFIED)
      {
         rightSource = leftSource;
      }
      else
      {
         // An origin is loaded with a null scope mode, so loadSource accepts only a commit anchor
         // there; a WORKING origin raises ConsistencyException.
         final Pair2<RepoPath, Anchor> origin = FileSelectionSummary.findOrigin(item);
         if (origin != null)
         {
            rightSource = loadSource(origin.getFirst(), origin.getSecond(), null, files, dateFormat, encrypted);
         }
         else
         {
            if (anchor == Anchor.WORKING)
            {
               final RepoPath altPath = item.getAltPath();
               // The alternative path, when present, wins over the item's path for the right side.
               final RepoPath rightPath = altPath != null ? altPath : item.getRepoPath();

               if (ScopeMode.affectsWorkingTree(scopeMode))
               {
                  rightSource = ContentLoader.load(rightPath, dateFormat, files, encrypted);
               }
               else if (scopeMode == ScopeMode.index)
               {
                  // the index scope compares the index with HEAD
                  rightSource = ContentLoader.load(files, rightPath, TreeRef.HEAD, dateFormat, encrypted);
               }
               else
               {
                  throw new ConsistencyException();
               }
            }
            else
            {
               // A commit anchor without an origin has no right source.
               rightSource = null;
            }
         }
      }
      return new ContentStreams(rightSource, leftSource, leftWritable, leftIndexReferenced, leftCanToggle, leftCanOpenExternally);
   }

   public FileSelectionSummary getItem()
   {
      return item;
   }

   private static @Nullable com.miratra.common.io.ContentFactory loadSource(@NotNull final RepoPath path, @NotNull final Anchor anchor, @Nullable final ScopeMode scopeMode, @NotNull final RepositoryFiles files, @NotNull final DateFormat dateFormat, final boolean encrypted)
   {
      // For WORKING, only index scope loads; a working-tree scope or any other mode is rejected.
      // Commit anchors load from that commit's tree and ignore the scope.
      if (anchor == Anchor.WORKING)
      {
         if (ScopeMode.affectsWorkingTree(scopeMode))
         {
            throw new ConsistencyException();
         }
         else if (scopeMode == ScopeMode.index)
         {
            return ContentLoader.load(path, dateFormat, files, encrypted);
         }
         else
         {
            throw new ConsistencyException();
         }
      }
      else if (anchor instanceof CommitAnchor)
      {
         final CommitId commitId = ((CommitAnchor)anchor).getCommit();
         return loadSource(new LoadRef(commitId, path), files, dateFormat, encrypted);
      }
      else
      {
         throw new ConsistencyException();
      }
   }

   private static @Nullable com.miratra.common.io.ContentFactory loadSource(@NotNull final LoadRef ref, @NotNull final RepositoryFiles files, @NotNull final DateFormat dateFormat, final boolean encrypted)
   {
      // The tree to read from is built from the ref's commit through TreeRef.of.
      return ContentLoader.load(files, ref.getPath(), TreeRef.of(ref.getCommit()), dateFormat, encrypted);
   }
}
