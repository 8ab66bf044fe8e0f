package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The frame of a view that can show a banner above its content: a root composite in the parent
 * (the area a banner's button bar layout places below the banner row) holding the content
 * composite the view is built in.
 */
public final class BannerLayout {
    @NotNull
    private final Composite root;
    @NotNull
    private final Composite content;

    private BannerLayout(@NotNull Composite root, @NotNull Composite content) {
        this.root = root;
        this.content = content;
    }

    @NotNull
    public static BannerLayout create(@NotNull Composite parent) {
        final Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(new FillLayout());
        final Composite content = new Composite(root, SWT.NONE);
        content.setLayout(new FillLayout());
        return new BannerLayout(root, content);
    }

    /**
     * The colour of the lines that separate a banner and its view.
     */
    @NotNull
    public static Color getBackground(@NotNull Control control) {
        return control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }

    /** The composite made in the parent. */
    @NotNull
    public Composite getRoot() {
        return root;
    }

    /** The composite made in the parent, which a tab shows: the root. */
    @NotNull
    public Composite getComposite() {
        return root;
    }

    /** The area below the banner's row, which the banner's layout places: the root. */
    @NotNull
    public Composite getButtonBar() {
        return root;
    }

    /** The composite the view's content is made in. */
    @NotNull
    public Composite getContentParent() {
        return content;
    }

    @NotNull
    public Composite getContent() {
        return content;
    }
}
