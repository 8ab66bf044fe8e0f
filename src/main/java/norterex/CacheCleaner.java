package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.FlagSet;

/**
 * A message dialog of a kind (information, question, error: the system icon it shows) with a
 * footer line below the message. It closes only through its buttons unless
 * {@link #addOption(FlagSet, DialogAnchor)} lets the window be closed by the user too.
 */
public abstract class CacheCleaner extends AbstractDialog {
    public static final int DEFAULT_KIND = SWT.ICON_INFORMATION;
    public static final int QUESTION = SWT.ICON_QUESTION;
    public static final int ERROR = SWT.ICON_ERROR;

    private final String id;
    @Nullable
    private FlagSet closeBy;
    @Nullable
    private DialogAnchor anchor;
    private boolean closingByButton;

    protected CacheCleaner(int kind, @NotNull String id, @NotNull String title, @NotNull String message, @NotNull String footer, @NotNull UiContext uiContext) {
        super(SWT.NONE, title, message, footer, Display.getDefault().getSystemImage(kind), uiContext);
        this.id = id;
    }

    /**
     * Lets the user close the window (with code {@link #CANCEL}): flag 0 by the Escape key, flag 1
     * by the title bar's close box, flag 2 by switching to another window; and places the window
     * as the anchor says.
     */
    public void addOption(@NotNull FlagSet closeBy, @NotNull DialogAnchor anchor) {
        this.closeBy = closeBy;
        this.anchor = anchor;
    }

    @Override
    public void close(int code) {
        closingByButton = true;
        super.close(code);
    }

    @Override
    protected void onShellCreated(@NotNull Shell shell) {
        shell.addListener(SWT.Traverse, event -> {
            if (event.detail == SWT.TRAVERSE_ESCAPE) {
                event.doit = false;
                if (allows(0)) {
                    close(CANCEL);
                }
            }
        });
        shell.addListener(SWT.Close, event -> event.doit = closingByButton || allows(1));
        shell.addListener(SWT.Deactivate, event -> {
            if (allows(2)) {
                close(CANCEL);
            }
        });
        if (anchor == DialogAnchor.DEFAULT) {
            shell.addListener(SWT.Show, event -> centre(shell));
        }
    }

    private boolean allows(int gesture) {
        return closeBy != null && closeBy.get(gesture);
    }

    private static void centre(@NotNull Shell shell) {
        final Rectangle area = shell.getParent() != null ? shell.getParent().getBounds() : shell.getDisplay().getPrimaryMonitor().getClientArea();
        final Rectangle bounds = shell.getBounds();
        shell.setLocation(area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
    }
}
