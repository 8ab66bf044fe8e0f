package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Repository > Close: closes the window the menu belongs to.
 */
final class CloseWindowAction extends LoggingInit {
    private final MainFrame frame;

    CloseWindowAction(@NotNull MainFrame frame) {
        super("Close");
        this.frame = frame;
    }

    @Override
    protected void execute() {
        frame.close();
    }
}
