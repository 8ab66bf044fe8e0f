/*
 * Serves the local command protocol of the running instance. The constructor starts a daemon
 * thread that accepts connections until close shuts the socket. Each accepted connection is served
 * on the executor. serve reads the command line, then argument lines up to an empty line or end of
 * stream, and passes them to dispatch. dispatch asks the handlers in the order they were added and
 * writes back the first answer that is not null.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The running command server of this instance: accepts local connections on its port and hands
 * each request to the handlers in the order they were added. The first handler that answers wins.
 */
public final class CommandServerHandle {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.commandserver");

    /**
     * One kind of request. Returns the answer line, or null when the command is not its own.
     * Empty arguments stand for null values.
     */
    public interface Handler {
        @Nullable
        String handle(@NotNull String command, @NotNull List<String> args);
    }

    private final ServerSocket socket;
    private final Executor executor;
    /**
     * Handlers can be added while executor threads iterate this list; each dispatch walks a
     * snapshot.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    CommandServerHandle(@NotNull ServerSocket socket, @NotNull Executor executor) {
        this.socket = socket;
        this.executor = executor;
        Thread thread = new Thread(this::acceptLoop, "command server");
        // Daemon, so a thread blocked in accept never keeps the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void addHandler(@NotNull Handler handler) {
        handlers.add(handler);
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            LOG.warn("closing command server", e);
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                // Serving on the executor lets the next connection be accepted while a slow
                // request is still running.
                executor.execute(() -> serve(client));
            } catch (IOException e) {
                // Once close has run, accept throws; the closed check ends the loop quietly
                // instead of logging that failure.
                if (!socket.isClosed()) {
                    LOG.warn("command server accept failed", e);
                }
            }
        }
    }

    private void serve(Socket client) {
        // The client socket is closed after the answer, and also when reading or writing fails.
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String command = in.readLine();
            List<String> args = new ArrayList<>();
            // A client that closes without the empty end line still has its request dispatched
            // with the lines it sent.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                args.add(line.equals(CommandServer.EMPTY_ARG) ? "" : line);
            }
            // command is null only when the connection ends before any line arrives.
            String answer = command != null ? dispatch(command, args) : CommandServer.ERROR + " no command";
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            out.write(answer + "\n");
            out.flush();
        } catch (IOException e) {
            LOG.warn("command server request failed", e);
        }
    }

    @NotNull
    String dispatch(@NotNull String command, @NotNull List<String> args) {
        LOG.info("command '" + command + "' " + args);
        for (Handler handler : handlers) {
            try {
                String answer = handler.handle(command, args);
                if (answer != null) {
                    return answer;
                }
            } catch (RuntimeException e) {
                LOG.error("command '" + command + "' failed", e);
                return CommandServer.ERROR + " " + e;
            }
        }
        // Reached only when every handler returned null.
        return CommandServer.ERROR + " unknown command '" + command + "'";
    }
}
