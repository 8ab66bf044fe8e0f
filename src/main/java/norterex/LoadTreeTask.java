/*
 * Lists, on a background loader, the files of a target tree compared with a base commit for the
 * log's Files view. run calls loadTree, which walks the tree difference into a TreeLoadCollector
 * and turns each change into a row. It then marks a preferred row and asks, on the event thread,
 * whether the request is still current. The result is a task, submitted to the task runner, that
 * calls updateTable on the shared LogFileTableUpdater. Cancellation is only logged, while Git
 * errors are logged and reported through the runner.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LoadTreeTask implements Task
{
   private final Anchor target;
   private final CommitAnchor source;
   private final GitEnvironment env;
   private final HandleSource handles;
   private final List<RepoPath> preferredPaths;
   private final TaskRunner taskRunner;
   private final LogFileTableUpdater updater;
   private final long requestId;

   LoadTreeTask( @NotNull Anchor target, @Nullable CommitAnchor source, @NotNull GitEnvironment env, HandleSource handles,
                 List<RepoPath> preferredPaths, @NotNull TaskRunner taskRunner, LogFileTableUpdater updater, long requestId )
   {
      // An INDEX target needs a source, because with no source loadTree casts the target to a
      // commit to find its first parent.
      Assertions.assertTrue( target != Anchor.INDEX || source != null );

      this.target = target;
      this.source = source;
      this.env = env;
      this.handles = handles;
      this.preferredPaths = preferredPaths;

      this.taskRunner = taskRunner;
      this.updater = updater;
      this.requestId = requestId;
   }

   @Override
   public String getName()
   {
      return "Git-Log-Load-Tree";
   }

   @Override
   public void run( @NotNull CommitFilter monitor ) throws UpdateException
   {
      try
      {
         Task handler = loadTree( monitor );

         if( handler != null )
         {
            // A null handler means the walk returned false, and then nothing is submitted.
            taskRunner.submit( handler );
         }
      }
      catch( CommandAbortedException e )
      {
         AppLog.LOG.info( "Operation cancelled." );
         AppLog.LOG.debug( e.getMessage(), e );
      }
      catch( GitException e )
      {
         AppLog.LOG.error( e.getMessage(), e );
         final GitException e1 = e;
         // Besides logging, the error is passed to ErrorReporter inside a task on the runner
         // rather than from this loading thread.
         taskRunner.submit( progress -> ErrorReporter.report( e1, false, progress ) );
      }
   }

   @Nullable
   private Task loadTree( @NotNull CommitFilter monitor ) throws UpdateException
   {
      UpdateException.checkCancelled( monitor );

      LogFileTableUpdater.LOG.debug( "Starting log file table update for " + env + " (target=" + target + ";source=" + source + ";preferredSelectionPaths=" + preferredPaths + ")" );

      // The handle taken here is released in the finally block on every exit, including the early
      // null return.
      RepoConfig config = handles.get( env.getRepositoryId() );

      try
      {
         config.checkValid();

         Holder<FileEntry> selectedRef = new Holder<>();
         Set<RepoPath> accept = new HashSet<>();
         List<TreeChange> entries = new ArrayList<>();

         TreeLoadCollector collector = new TreeLoadCollector( this, accept, entries, monitor );

         CommitAnchor baseCommit;
         // With no source, the base is the target commit's first parent; a root commit has none,
         // so the walk gets an empty base list.
         if( source == null )
         {
            CommitInfo ci = config.requireCommitInfo( ((CommitAnchor)target).getCommit() );
            List<CommitId> parentIds = ci.getParentIds();
            baseCommit = parentIds.size() > 0 ? new CommitAnchor( parentIds.get( 0 ) ) : null;
         }
         else
         {
            baseCommit = source;
         }

         TreeDiffWalker walker = new TreeDiffWalker( config, LogFileTableUpdater.DETECT_RENAMES.getValue(), LogFileTableUpdater.INCLUDE_UNCHANGED.getValue() );

         try
         {
            // The walk takes the base tree list first and the target tree second;
            // resolveTreeSource throws for any anchor that is neither the index nor a commit. A
            // false result ends the load with no table update.
            if( !walker.walk( baseCommit != null ? Collections.singletonList( LogFileTableUpdater.resolveTreeSource( baseCommit, config ) ) : Collections.emptyList(), LogFileTableUpdater.resolveTreeSource( target, config ), collector ) )
            {
               return null;
            }
         }
         catch( CommandAbortedException e )
         {
            // Rewrapped so it leaves run as an UpdateException instead of reaching run's
            // CommandAbortedException handler.
            throw new UpdateException( e );
         }

         List<LogFileRowBase> childRows = new ArrayList<>();

         if( target instanceof CommitAnchor && source == null )
         {
            CommitInfo ci = config.requireCommitInfo( ((CommitAnchor)target).getCommit() );
            List<CommitId> parentIds = ci.getParentIds();

            CommitId firstParent = parentIds.size() > 0 ? parentIds.get( 0 ) : null;
            for( TreeChange child : entries )
            {
               RepoPath path = child.getPath();
               FileSelection2 sel = new FileSelection2( target, null );

               CommitId searchCommit = child.getTree().getCommit();

               LogFileRowBase row = new ParentFileRow( env, path, child.getFileMode(), searchCommit, parentIds, child.getStatus(), firstParent, sel, child.getRenameInfo() );
               childRows.add( row );
            }
         }
         else
         {
            for( TreeChange child : entries )
            {
               RepoPath path = child.getPath();
               // Here source is set, so baseCommit equals it and the assertion holds.
               FileSelection2 sel = new FileSelection2( target, Assertions.assertNotNull( baseCommit ) );

               LogFileRowBase row = new FileRow( env, path, child.getFileMode(), child.getStatus(), sel, child.getRenameInfo() );
               childRows.add( row );
            }
         }

         // Each matching row overwrites the reference, so when several preferred paths are present
         // the last one in walk order becomes the selection.
         for( LogFileRowBase row : childRows )
         {
            RepoPath path = row.getPath();
            if( preferredPaths.contains( path ) )
            {
               LogFileTableUpdater.LOG.debug( "  ... preferred selection file " + path + " found" );
               selectedRef.set( row );
            }
         }

         // Runs on the event thread, where update advances requestId: a newer request yields null
         // and skips the wait. Otherwise the active marker is cleared and the rest of a 300 ms gap
         // after the last refresh is returned. For example, lastUpdateMillis 1000 and now 1100
         // gives a 200 ms sleep, while lastUpdateMillis 0 gives a negative value and no sleep.
         Long delta = ApplicationThread.compute( () -> {
            if( requestId < updater.requestId )
            {
               return null;
            }

            updater.activeRequestId = 0;

            return updater.lastUpdateMillis + 300 - System.currentTimeMillis();
         }, updater.listener );

         if( delta != null && delta > 0 )
         {
            DelayUtil.sleep( delta );
         }

         // The anchor passed on is null when the index was compared with a base, and the target
         // otherwise; the selected row is null when no preferred path matched.
         return progress -> updater.updateTable( env, childRows, baseCommit != null && !(target instanceof CommitAnchor) ? null : target, selectedRef.get(), requestId );
      }
      finally
      {
         config.release();
      }
   }
}
