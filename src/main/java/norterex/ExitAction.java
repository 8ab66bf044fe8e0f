package norterex;

/**
 * Repository > Exit: ends the UI thread's event loop, after which the program exits.
 */
final class ExitAction extends LoggingInit {

    ExitAction() {
        super("Exit");
    }

    @Override
    protected void execute() {
        ApplicationThread.dispose();
    }
}
