package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.jetbrains.annotations.NotNull;

/**
 * The row filter that {@link NodeFilter} runs against a repository's loaded node cache: the
 * {@link RowFilter} calls, each given the cache's environment or its log item {@code I}.
 */
public interface NodeRowFilter<I>
{
    boolean accepts(@NotNull GitEnvironment commit, @NotNull FilterContext context);

    @NotNull
    List listMatches(@NotNull FileSelectionSummary item, @NotNull FilterContext context);

    boolean accepts(@NotNull GitEnvironment commit, int index, int count, Canvas paint, GC gc);

    boolean accepts(@NotNull GitEnvironment commit, @NotNull Canvas paint, @NotNull MessageSink output);

    boolean accepts(@NotNull I item, @NotNull Canvas paint);

    boolean accepts(@NotNull I item, @NotNull Canvas paint, @NotNull MenuBuilder builder);

    boolean accepts(@NotNull I item, @NotNull Object dragSource, int opCode, @NotNull MenuBuilder menuBuilder, boolean flag);
}
