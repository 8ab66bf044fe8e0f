package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The information text of an options panel, in a box with a label: web addresses in it are links,
 * and notifications are added below it.
 */
public final class InfoTextPanel {
    private static final Pattern URL = Pattern.compile("https?://[^\\s,]+[^\\s,.]");
    /** The width the text wraps at when its box is given none (as one line it would be wider than a screen). */
    private static final int WRAP_WIDTH = 450;

    private final String title;
    private final String label;
    private final LinkHandler linkHandler;
    private final List<Notification> notifications = new ArrayList<>();
    @Nullable
    private StyledText text;
    @Nullable
    private ServiceProvider serviceProvider;

    public InfoTextPanel(@NotNull String title, @NotNull String label, @NotNull LinkHandler linkHandler) {
        this.title = title;
        this.label = label;
        this.linkHandler = linkHandler;
    }

    @NotNull
    public Control createControl(@NotNull String info, @NotNull Composite parent) {
        final Group group = new Group(parent, SWT.NONE) {
            @Override
            protected void checkSubclass() {
            }

            @Override
            public Point computeSize(int wHint, int hHint, boolean changed) {
                return super.computeSize(wHint == SWT.DEFAULT ? WRAP_WIDTH : wHint, hHint, changed);
            }
        };
        group.setText(title.isEmpty() ? label : title);
        group.setLayout(new FillLayout());
        text = new StyledText(group, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
        text.setText(notifications.isEmpty() || info.isEmpty() || info.endsWith("\n") ? info : info + "\n");
        for (Notification notification : notifications) {
            text.append(notification.text() + "\n");
        }
        final Matcher matcher = URL.matcher(text.getText());
        while (matcher.find()) {
            final StyleRange range = new StyleRange(matcher.start(), matcher.end() - matcher.start(), null, null);
            range.underline = true;
            range.data = matcher.group();
            text.setStyleRange(range);
        }
        LinkSupport.install(text, new LinkHandler() {
            @Override
            public void openLink(@NotNull String link, @Nullable Object item) {
                // Opening a browser starts a process: on the services' executor when there is one.
                if (serviceProvider != null) {
                    serviceProvider.getExecutor().execute(() -> linkHandler.openLink(link, item));
                } else {
                    linkHandler.openLink(link, item);
                }
            }

            @Nullable
            @Override
            public String getLinkTooltip(@NotNull String link) {
                return linkHandler.getLinkTooltip(link);
            }

            @Override
            public void populateLinkMenu(@NotNull String link, @Nullable Object item, @NotNull MenuBuilder menu, @NotNull Control control) {
                linkHandler.populateLinkMenu(link, item, menu, control);
            }
        });
        return group;
    }

    /**
     * Shows the notification below the text (at once when the text is shown).
     */
    public void addNotification(@NotNull Notification notification) {
        notifications.add(notification);
        if (text != null && !text.isDisposed()) {
            text.append(notification.text() + "\n");
        }
    }

    /** Hands the box of the text (once made) to the options dialog hosting it. */
    public void apply(@NotNull PanelContext context) {
        if (text != null) {
            context.apply(text.getParent());
        }
    }

    public void setServiceProvider(@NotNull ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }
}
