package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Avatars of commit authors for the log window, loaded with the window's git engine: drawn while
 * the Gravatar setting is on, kept in the avatar cache and made images for the window.
 */
public final class AvatarSupport implements NodeSource {
    private final Object submoduleSupport;
    private final Object displaySettings;
    private final Object textSettings;
    private final UiContext uiContext;
    private final GitEngine gitEngine;
    private final GitService gitService;
    private final CommandFilter commandFilter;
    @Nullable
    private AvatarSettings settings;
    @Nullable
    private AvatarCache cache;
    @Nullable
    private ImageCache images;
    /** The images found for the e-mail addresses, so the cache is asked only for a new address (UI thread only). */
    private final Map<String, Image> avatars = new HashMap<>();

    public AvatarSupport(@NotNull Object submoduleSupport, @NotNull Object displaySettings, @NotNull Object textSettings, @NotNull UiContext uiContext, @NotNull GitEngine gitEngine, @NotNull GitService gitService,
            @NotNull CommandFilter commandFilter) {
        this.submoduleSupport = submoduleSupport;
        this.displaySettings = displaySettings;
        this.textSettings = textSettings;
        this.uiContext = uiContext;
        this.gitEngine = gitEngine;
        this.gitService = gitService;
        this.commandFilter = commandFilter;
    }

    /** Where the avatars come from: the setting that switches them on, their cache and the window's images. */
    public void show(@NotNull AvatarSettings settings, @NotNull AvatarCache cache, @NotNull ImageCache images) {
        this.settings = settings;
        this.cache = cache;
        this.images = images;
    }

    /**
     * The avatar of the commit's author, on the UI thread; null while avatars are off, the author
     * has no e-mail address or the image is being loaded (loaded runs once it is).
     */
    @Nullable
    public Image getAvatar(@NotNull Commit commit, @NotNull Runnable loaded) {
        final String email = commit.getAuthorEmail();
        if (settings == null || cache == null || images == null || !settings.isUseGravatar() || email == null || email.isBlank()) {
            return null;
        }
        if (!avatars.containsKey(email)) {
            final Path file = cache.find(email, () -> ApplicationThread.asyncExec(loaded));
            if (file == null) {
                return null;
            }
            avatars.put(email, images.get(file));
        }
        return avatars.get(email);
    }
}
