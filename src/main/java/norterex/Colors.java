package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A one-pixel border in the widget shadow colour around an area in the list background colour:
 * children go into {@link #getParent()}, and {@link #getContent()} is the outer control to place.
 */
final class Colors
{
    @NotNull
    private final Composite content;
    @NotNull
    private final Composite inner;

    private Colors(@NotNull Composite content, @NotNull Composite inner)
    {
        this.content = content;
        this.inner = inner;
    }

    @NotNull
    static Colors create(@NotNull Composite parent)
    {
        final Composite content = new Composite(parent, SWT.NONE);
        final FillLayout border = new FillLayout();
        border.marginWidth = 1;
        border.marginHeight = 1;
        content.setLayout(border);
        content.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

        final Composite inner = new Composite(content, SWT.NONE);
        inner.setLayout(new FillLayout());
        inner.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        return new Colors(content, inner);
    }

    /**
     * The composite the bordered controls are created in.
     */
    @NotNull
    Composite getParent()
    {
        return inner;
    }

    @NotNull
    Control getContent()
    {
        return content;
    }
}
