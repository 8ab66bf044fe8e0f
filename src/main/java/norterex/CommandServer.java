package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import com.miratra.norterex.OpenRequest;
import com.miratra.sc.application.AppDirectories;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Local IPC between instances: the running instance listens on a loopback port and writes that
 * port to a file in the settings directory, next to the instance lock file. A request is a command
 * line, one line per argument and an empty line; the answer is one line, "ok" on success.
 */
public final class CommandServer {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.commandserver");
    static final String OK = "ok";
    static final String ERROR = "error";
    /** Stands for an empty argument, because an empty line ends the request. */
    static final String EMPTY_ARG = "\u0000";
    private static final int TIMEOUT_MS = 10000;

    private static CommandServerHandle running;
    private static Path runningPortFile;

    private CommandServer() {
    }

    @NotNull
    public static Path getLockFile(@NotNull AppDirectories appDirs) {
        return getLockFile(appDirs.getSettingsDir());
    }

    @NotNull
    static Path getLockFile(@NotNull Path settingsDir) {
        return settingsDir.resolve("norterex.lock");
    }

    @NotNull
    static Path getPortFile(@NotNull Path settingsDir) {
        return settingsDir.resolve("norterex.port");
    }

    /**
     * Starts the server; requests are served on the background executor of options.
     */
    @Nullable
    public static CommandServerHandle install(@NotNull AppDirectories appDirs, @NotNull Options options) throws IOException {
        return install(appDirs.getSettingsDir(), options::execute);
    }

    @NotNull
    static synchronized CommandServerHandle install(@NotNull Path settingsDir, @NotNull Executor executor) throws IOException {
        ServerSocket socket = new ServerSocket();
        try {
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            runningPortFile = getPortFile(settingsDir);
            Files.writeString(runningPortFile, Integer.toString(socket.getLocalPort()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        running = new CommandServerHandle(socket, executor);
        LOG.info("command server listening on port " + socket.getLocalPort());
        return running;
    }

    /**
     * Stops the server of this process, if one runs, and removes its port file, so that no later
     * request goes to whatever listens on that port next.
     */
    static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
            try {
                Files.deleteIfExists(runningPortFile);
            }
            catch (IOException e) {
                LOG.info("port file not removed: " + e);
            }
        }
    }

    /**
     * Hands an open request to the running instance. True when that instance accepted it.
     */
    public static boolean sendRequest(@NotNull OpenRequest request, @NotNull AppDirectories appDirs) {
        return sendRequest(request, appDirs.getSettingsDir());
    }

    static boolean sendRequest(@NotNull OpenRequest request, @NotNull Path settingsDir) {
        // A project request goes to the window handler, which opens it in a reusable window.
        String command = request.getTarget() == OpenTarget.project ? WindowCommandHandler.COMMAND : request.getTarget().name();
        String answer = send(settingsDir, command, request.getPath(), request.getRevision());
        return OK.equals(answer);
    }

    /**
     * Asks the running instance to exit.
     */
    public static void requestExit(@NotNull AppDirectories appDirs) {
        send(appDirs.getSettingsDir(), ShutdownCommandHandler.COMMAND);
    }

    /**
     * Sends one request and returns the answer line, or null when no instance could be reached.
     */
    @Nullable
    static String send(@NotNull Path settingsDir, @NotNull String command, String... args) {
        int port;
        try {
            port = Integer.parseInt(Files.readString(getPortFile(settingsDir), StandardCharsets.UTF_8).trim());
        } catch (IOException | NumberFormatException e) {
            LOG.info("no command server port: " + e);
            return null;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(command + "\n");
            for (String arg : args) {
                out.write((arg == null || arg.isEmpty() ? EMPTY_ARG : arg) + "\n");
            }
            out.write("\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String answer = in.readLine();
            LOG.info("command '" + command + "' answered: " + answer);
            return answer;
        } catch (IOException e) {
            LOG.info("command server on port " + port + " not reachable: " + e);
            return null;
        }
    }

    /**
     * The argument at index, or null when it is missing or empty.
     */
    @Nullable
    static String arg(@NotNull List<String> args, int index) {
        return index < args.size() && !args.get(index).isEmpty() ? args.get(index) : null;
    }
}
