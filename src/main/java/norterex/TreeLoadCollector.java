package norterex;

import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Gathers the changes reported by a tree walk into the list and set shared with LoadTreeTask, and
 * lets the walk poll for cancellation. An assertion requires each path to be reported only once. A
 * cancelled monitor throws CommandAbortedException, which SneakyThrows lets escape undeclared.
 */
class TreeLoadCollector implements ChangeListener
{
   final Set<RepoPath> accept;
   final List<TreeChange> entries;
   final CommitFilter monitor;
   final LoadTreeTask loader;

   TreeLoadCollector( LoadTreeTask loader, Set<RepoPath> accept, List<TreeChange> entries, CommitFilter monitor )
   {
      this.loader = loader;
      this.accept = accept;
      this.entries = entries;
      this.monitor = monitor;
   }

   @Override
   public void onChange( TreeChange change )
   {
      Assertions.assertTrue( accept.add( change.getPath() ) );
      entries.add( change );
   }

   @Override
   @SneakyThrows
   public void checkCancelled()
   {
      if( monitor.isCancelled() )
      {
         throw new CommandAbortedException();
      }
   }
}
