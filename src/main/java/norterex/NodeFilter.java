/*
 * Adapts a NodeRowFilter to the RowFilter interface and asks it only while the repository has a
 * node cache. The commit checks pass the cache's GitEnvironment. The canvas, menu and drag checks
 * pass a NodeItem built from the cache's log entry. When the cache is missing, or the log entry
 * for the NodeItem checks, accepts returns false and listMatches returns an empty list without
 * asking the wrapped filter. The cache is read again from the RepositoryModel on every call, so
 * results follow its current state.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NodeFilter implements RowFilter
{
   @NotNull
   private final RepositoryModel repository;

   @NotNull
   private final NodeRowFilter<NodeItem> filter;

   public NodeFilter(@NotNull final NodeRowFilter<NodeItem> filter, @NotNull final RepositoryModel repository)
   {
      this.filter = filter;
      this.repository = repository;
   }

   @Override
   public boolean accepts(@NotNull final FilterContext context)
   {
      final GitEnvironment commit = getCommit();
      return commit != null && filter.accepts(commit, context);
   }

   @Override
   public @NotNull List listMatches(@NotNull final FileSelectionSummary item, @NotNull final FilterContext context)
   {
      // The item, not the environment, goes to the filter; the environment only decides whether to
      // ask.
      return (getCommit() != null) ? filter.listMatches(item, context) : Collections.emptyList();
   }

   @Override
   public boolean accepts(final int index, final int count, final Canvas paint, final GC gc)
   {
      final GitEnvironment commit = getCommit();
      return commit != null && filter.accepts(commit, index, count, paint, gc);
   }

   @Override
   public boolean accepts(@NotNull final Canvas paint, @NotNull final MessageSink output)
   {
      final GitEnvironment commit = getCommit();
      return commit != null && filter.accepts(commit, paint, output);
   }

   @Override
   public boolean accepts(@NotNull final Canvas paint)
   {
      final NodeItem item = getNodeItem();

      return item != null && filter.accepts(item, paint);
   }

   @Override
   public boolean accepts(@NotNull final Canvas paint, @NotNull final MenuBuilder builder)
   {
      final NodeItem item = getNodeItem();

      return item != null && filter.accepts(item, paint, builder);
   }

   @Override
   public boolean accepts(@NotNull final Object dragSource, final int opCode, @NotNull final MenuBuilder menuBuilder, final boolean flag)
   {
      final NodeItem item = getNodeItem();

      return item != null && filter.accepts(item, dragSource, opCode, menuBuilder, flag);
   }

   @Nullable
   private GitEnvironment getCommit()
   {
      final LogGraphCache cache = repository.getNodeCache();
      return cache != null ? cache.getRepository() : null;
   }

   private @Nullable NodeItem getNodeItem()
   {
      final LogGraphCache cache = repository.getNodeCache();
      final NodeCacheEntry log = (cache != null) ? cache.getLog() : null;
      // Null when either the cache or its log entry is absent.
      return (log != null) ? NodeItem.of(log.getItem()) : null;
   }
}
