package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the panel at the bottom of the log window that shows the problems of the window's
 * message channel.
 */
public final class ConfigPanelFactory {
    private final MessageQueue messageQueue;
    private final LogCommand channel;

    public ConfigPanelFactory(@NotNull MessageQueue messageQueue, @NotNull LogCommand channel) {
        this.messageQueue = messageQueue;
        this.channel = channel;
    }

    @NotNull
    public Panel getPanel() {
        return new Panel();
    }

    /**
     * One label per problem shown in the channel when the panel is made.
     */
    public final class Panel {
        @NotNull
        public Object createObject(@NotNull Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new RowLayout(SWT.VERTICAL));
            for (RepositoryProblem problem : channel.getShown()) {
                new Label(composite, SWT.NONE).setText(problem.getTitle());
            }
            return composite;
        }
    }
}
