package norterex;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * The stand-in stubs/hosting_server.py of the hosting servers, started for a test on a free port
 * ({@link #base}: "http://localhost:PORT") with norterex/demo and the further repositories named;
 * {@link #close()} stops it.
 */
final class HostingStandIn implements AutoCloseable {
    final int port;
    final String base;
    private final Process process;

    HostingStandIn(String... repositories) throws IOException, InterruptedException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of("python3", "stubs/hosting_server.py", String.valueOf(port), "stand-in-token"));
        command.addAll(java.util.List.of(repositories));
        process = new ProcessBuilder(command).inheritIO().start();
        base = "http://localhost:" + port;
        for (int i = 0; i < 100 && !reachable(); i++) {
            Thread.sleep(50);
        }
    }

    boolean reachable() {
        try (Socket ignored = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The stand-in's answer to the request at url, authorized as "scheme stand-in-token"; body: JSON, null for none. */
    static String call(String method, String url, String scheme, String body) throws Exception {
        final HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Authorization", scheme + " stand-in-token")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
