/*
 * Decides, on the event thread, what the log's Files view shows for a selection. Each update call
 * takes a new requestId. A working-tree or index view with no source is published at once from the
 * in-memory status, a missing selection publishes an empty list, and anything else starts the
 * throttle and queues a LoadTreeTask. The three counters are shared with LoadTreeTask and
 * ThrottledTableUpdate. A result numbered below requestId is discarded, activeRequestId marks the
 * load still awaited, and lastUpdateMillis spaces a refresh and the following table update by
 * about 300 ms.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

final class LogFileTableUpdater
{
   static final Logger2 LOG = LogFactory.getLogger( "log.files.updater" );

   /**
    * Both setting values are read by LoadTreeTask at the start of each walk.
    */
   static final PropDescBase DETECT_RENAMES = new @QPropDescB( key = "log.files.detectRenames", def = true, needsRestart = false
      , alternates = "log.detectRenames"
      , desc = "Specifies whether renames will be computer for the Git Log's *Files* view. In rare cases (large commits with many additions " +
         "and removals and large files), rename detection may slow down the *Files* view significantly." ) DetectRenamesProperty();

   static final PropDescBase INCLUDE_UNCHANGED = new @QPropDescB( key = "log.files.includeUnchanged", def = true, needsRestart = false
      , desc = "Specifies whether unchanged files will be loaded for the Git Log's *Files* view. " +
         "For huge repositories with many files, loading unchanged files into memory may slow down the *Files* view." ) IncludeUnchangedProperty();

   final LogFilesPanel listener;
   private final FileTreeModel repository;
   private final HandleSource context;
   private final TaskRunner taskRunner;
   private final TaskRunner loader;
   private final Throttle throttle;
   /**
    * Highest request number issued so far; any result with a smaller number is stale.
    */
   long requestId;
   /**
    * Number of the load still awaited, or 0 when none is.
    */
   long activeRequestId;
   /**
    * Time of the last throttled refresh, reset to 0 on each publish and new load so the next table
    * update does not wait.
    */
   long lastUpdateMillis;

   public LogFileTableUpdater( @NotNull LogFilesPanel listener, @NotNull FileTreeModel repository, @NotNull HandleSource context,
                               @NotNull TaskRunner taskRunner, @NotNull Options options, @NotNull Control queueCtrl )
   {
      this.listener = listener;
      this.repository = repository;
      this.context = context;
      this.taskRunner = taskRunner;
      // Loads get their own queued runner, apart from taskRunner, which receives the finished
      // table updates.
      this.loader = new QueuedTaskRunner( options );
      this.throttle = new ThrottledTableUpdate( this, 300, false, queueCtrl, listener );
   }

   public void update( @Nullable GitEnvironment env, @Nullable FileSelection2 selection, @NotNull List<RepoPath> preferredPaths )
   {
      ApplicationThread.assertEventThread();

      // Taken before branching, so every path publishes under the new number and earlier loads
      // become stale.
      long nextRequest = ++requestId;

      if( env != null && selection != null )
      {
         Anchor target = selection.getAnchor();
         CommitAnchor source = selection.getCommitAnchor();
         // The index or working tree with no commit to compare against is read from the in-memory working tree
         // status, so no background load is needed.
         if( (target == Anchor.INDEX || target == Anchor.WORKING) && source == null)
         {
            WorkingTreeStatus wts = repository.getWorkingTreeStatus();
            // With no status yet, nothing is published or cancelled and the old files stay shown,
            // though earlier load results are still dropped since requestId moved on.
            if ( wts != null )
            {
               throttle.cancelPending();

               Collection<RepoPath> files = wts.getEntries();
               Map<RepoPath, FocusFile> fileIndex = wts.getEntryMap();
               activeRequestId = 0;
               loader.cancel();

               FileSelection newSelection = new FileSelection( wts.getRepository(), ListUtil.map( files, EntryFunctions.PATH_OF ), fileIndex );
               // setFiles takes no working tree or index anchor: the scan's files, rows with their
               // state (WorkingTreeFile), are listed as the EMPTY anchor's tree
               publish( newSelection, Anchor.EMPTY, null, nextRequest );
            }
         }
         else
         {
            throttle.requestUpdate();

            // A zero lastUpdateMillis lets LoadTreeTask skip its wait if the load finishes before
            // the throttle fires.
            activeRequestId = nextRequest;
            lastUpdateMillis = 0;

            // the working tree compared with a commit lists the index's tree against it
            loader.submit( new LoadTreeTask( target == Anchor.WORKING ? Anchor.INDEX : target, source, env, context, preferredPaths, taskRunner, this, nextRequest ) );
         }
      }
      else
      {
         throttle.cancelPending();
         activeRequestId = 0;
         loader.cancel();
         // A missing environment or selection clears the table, with no anchor and no selected
         // entry.
         publish( FileSelection.empty( env ), null, null, nextRequest );
      }
   }

   public void cancel()
   {
      // Only drops queued loads; the request counters are left unchanged.
      loader.cancel();
   }

   final void updateTable( @NotNull GitEnvironment env, @NotNull List<LogFileRowBase> revelationRoots,
                           @Nullable Anchor target, @Nullable FileEntry selected, long nextRequest )
   {
      ApplicationThread.assertEventThread();

      LOG.debug( "Updating log file table with for " + target + " (files=" + revelationRoots.size() + ";selection=" + selected + ")" );

      // Only the awaited load clears the marker; publish still drops this result if a newer
      // request exists.
      if( nextRequest == activeRequestId )
      {
         activeRequestId = 0;
      }

      // The index holds each row's path plus every ancestor directory.
      FileSelection newSelection = new FileSelection( env, revelationRoots, buildFileIndex( revelationRoots ) );
      publish( newSelection, target, selected, nextRequest );
   }

   private void publish( @NotNull FileSelection selection, @Nullable Anchor target, @Nullable FileEntry selectedEntry, long nextRequest )
   {
      // results of superseded requests are dropped
      if( nextRequest < requestId )
      {
         return;
      }

      lastUpdateMillis = 0;

      listener.setFiles( selection, target, selectedEntry );
   }

   @NotNull
   private static Map<RepoPath, FocusFile> buildFileIndex( @NotNull List<LogFileRowBase> revelationRoots )
   {
      Map<RepoPath, FocusFile> indexMap = new HashMap<>();

      GitEnvironment logEnv = null;
      // All rows must share one environment, taken from the first row; an empty list yields an
      // empty map.
      for( FileEntry revelationRoot : revelationRoots )
      {
         if( logEnv == null )
         {
            logEnv = revelationRoot.getEnvironment();
         }
         else
         {
            Assertions.assertTrue( Objects.equals( logEnv, revelationRoot.getEnvironment() ) );
         }

         addNodeWithParents( revelationRoot.getFocus().getPath(), indexMap, logEnv );
      }

      return indexMap;
   }

   private static void addNodeWithParents( @NotNull RepoPath npath, @NotNull Map<RepoPath, FocusFile> indexMap, @NotNull GitEnvironment logEnv )
   {
      // Stops at a path already present, since its parents were added with it: after a/b/c.txt,
      // the path a/b/d.txt adds itself and stops at a/b.
      FocusFile node = indexMap.get( npath );
      if( node != null )
      {
         return;
      }

      indexMap.put( npath, new FocusFileImpl( logEnv, npath ) );

      RepoPath parent = npath.getParent();
      if( parent != null )
      {
         addNodeWithParents( parent, indexMap, logEnv );
      }
   }

   @NotNull
   static TreeSpec resolveTreeSource( @NotNull Anchor target, @NotNull RepoConfig config )
   {
      // Only the index and commit anchors resolve; WORKING or EMPTY would throw, which is why
      // update maps WORKING to INDEX before loading.
      if( target == Anchor.INDEX )
      {
         return TreeSpec.INDEX;
      }
      else if( target instanceof CommitAnchor)
      {
         return TreeSpec.of( ((CommitAnchor)target).getCommit() );
      }
      else
      {
         throw new ConsistencyException();
      }
   }
}
