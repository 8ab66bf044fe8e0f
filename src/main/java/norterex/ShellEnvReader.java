/*
 * Runs the user's shell as a login shell that prints its environment NUL-separated, and parses the
 * output into a map that keeps the printed order. The output is drained by an async task while
 * this thread waits for the process, and both share one 30-second deadline. Failures to start,
 * finish or parse are all thrown as EnvParseException.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

import com.miratra.io.EnvParseException;

/**
 * Reads the environment a login shell of the user sets up ($SHELL -l -c env -0), for programs
 * started from the desktop, which lack it.
 */
public final class ShellEnvReader {
    public static final Logger2 LOG = LogFactory.getLogger("norterex.shellenv");
    private final Options options;

    public ShellEnvReader(@NotNull Options options) {
        this.options = options;
    }

    @NotNull
    public Map<String, String> read() throws EnvParseException {
        final String shell = System.getenv().getOrDefault("SHELL", "/bin/sh");
        final byte[] output;
        try {
            final Process process = new ProcessBuilder(shell, "-l", "-c", "env -0").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
            // stdout is read concurrently, because waiting for exit first could stall once the
            // output fills the pipe buffer.
            final CompletableFuture<byte[]> reading = CompletableFuture.supplyAsync(() -> {
                try (InputStream in = process.getInputStream()) {
                    return in.readAllBytes();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            final boolean exited = process.waitFor(30, TimeUnit.SECONDS);
            if (!exited) {
                process.destroyForcibly();
            }
            // exitValue is read only after a normal exit; a killed, timed-out process is reported
            // like a non-zero exit.
            if (!exited || process.exitValue() != 0) {
                throw new EnvParseException("the shell " + shell + " did not list its environment");
            }
            try {
                // Waits only for what is left of the shared budget; if that is spent, get fails at
                // once unless the read has already finished.
                output = reading.get(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
            } catch (ExecutionException | TimeoutException e) {
                throw new EnvParseException("the shell " + shell + " did not list its environment");
            }
        } catch (IOException e) {
            throw new EnvParseException("could not run " + shell + ": " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new EnvParseException("interrupted");
        }
        final Map<String, String> env = new LinkedHashMap<>();
        // NUL separators keep values that contain newlines whole; empty pieces, such as the one
        // after a trailing NUL, are skipped.
        for (String entry : new String(output, StandardCharsets.UTF_8).split("\0")) {
            if (entry.isEmpty()) {
                continue;
            }
            final int equals = entry.indexOf('=');
            // An entry with no '=' or a leading '=' has no name and fails the whole read; the
            // value keeps any later '=', so A=b=c gives A mapped to b=c.
            if (equals <= 0) {
                throw new EnvParseException("unexpected environment entry: " + entry);
            }
            env.put(entry.substring(0, equals), entry.substring(equals + 1));
        }
        return env;
    }
}
