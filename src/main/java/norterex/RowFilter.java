package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.jetbrains.annotations.NotNull;

/**
 * A filter of the log's rows that also takes part in painting, menus, drag and drop and the
 * matches of a selected file; each call answers whether the filter handled or accepts it. A
 * comment row of the diff preview is a canvas whose data is the row's {@link RenderItem}.
 */
public interface RowFilter
{
    boolean accepts(@NotNull FilterContext context);

    @NotNull
    List listMatches(@NotNull FileSelectionSummary item, @NotNull FilterContext context);

    boolean accepts(int index, int count, Canvas paint, GC gc);

    boolean accepts(@NotNull Canvas paint, @NotNull MessageSink output);

    boolean accepts(@NotNull Canvas paint);

    boolean accepts(@NotNull Canvas paint, @NotNull MenuBuilder builder);

    boolean accepts(@NotNull Object dragSource, int opCode, @NotNull MenuBuilder menuBuilder, boolean flag);
}
