package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The author images loaded from the avatar server, kept as files in one directory of the settings.
 */
public final class AvatarCache {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.avatars");
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private final Path directory;
    /** The hashes being loaded, and those the server did not give: each is asked for once. */
    private final Set<String> requested = ConcurrentHashMap.newKeySet();

    public AvatarCache(@NotNull Path directory) {
        this.directory = directory;
    }

    /**
     * The kept image of the address's avatar; null while none is kept, and then it is loaded in the
     * background from the avatar server of the setting avatar.url (the MD5 of the trimmed, lower-case
     * address appended), after which loaded runs.
     */
    @Nullable
    public Path find(@NotNull String email, @NotNull Runnable loaded) {
        final String hash = hash(email);
        final Path file = directory.resolve(hash);
        if (Files.isRegularFile(file)) {
            return file;
        }
        final String url = Defaults.getProperty("avatar.url", null);
        if (url != null && requested.add(hash)) {
            CompletableFuture.runAsync(() -> {
                try {
                    final HttpResponse<byte[]> response = CLIENT.send(HttpRequest.newBuilder(URI.create(url + hash)).GET().build(),
                            HttpResponse.BodyHandlers.ofByteArray());
                    if (response.statusCode() != 200) {
                        LOG.warn("Avatar " + hash + ": the server answered " + response.statusCode());
                        return;
                    }
                    Files.createDirectories(directory);
                    final Path part = Files.write(directory.resolve(hash + ".part"), response.body());
                    Files.move(part, file, StandardCopyOption.REPLACE_EXISTING);
                    requested.remove(hash);
                    loaded.run();
                } catch (IOException | IllegalArgumentException e) {
                    LOG.warn("Avatar " + hash + " could not be loaded: " + e.getMessage());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        return null;
    }

    @NotNull
    private static String hash(@NotNull String email) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes every image kept, so they are loaded again; a file that can't be deleted is logged.
     */
    public void clear() {
        if (!Files.isDirectory(directory)) {
            return;
        }
        try (Stream<Path> files = Files.list(directory)) {
            files.forEach(file -> {
                try {
                    Files.deleteIfExists(file);
                } catch (IOException e) {
                    LOG.warn("Avatar " + file + " could not be deleted: " + e.getMessage());
                }
            });
        } catch (IOException e) {
            LOG.warn("Avatar cache " + directory + " could not be read: " + e.getMessage());
        }
    }
}
