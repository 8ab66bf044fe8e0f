package norterex;

/**
 * Ends a start that cannot go on: stops the command server, if any, and disposes the UI thread,
 * whose event loop then returns.
 */
public final class ServerStopper {
    private ServerStopper() {
    }

    public static void stop() {
        CommandServer.stop();
        ApplicationThread.dispose();
    }
}
