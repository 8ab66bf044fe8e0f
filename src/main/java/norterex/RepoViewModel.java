package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model of a repository context's view: the object store it reads, the progress handle of its
 * work, the display settings it formats with, the credentials it asks with, and its UI context
 * (none for a standalone view).
 */
public final class RepoViewModel {
    private final ObjectStore objectStore;
    private final ProgressHandle progress;
    private final ViewSettings displaySettings;
    private final CredentialStore credentialStore;
    @Nullable
    private final UiContext uiContext;

    public RepoViewModel(@NotNull ObjectStore objectStore, @NotNull ProgressHandle progress, @NotNull ViewSettings displaySettings,
            @NotNull CredentialStore credentialStore, @Nullable UiContext uiContext) {
        this.objectStore = objectStore;
        this.progress = progress;
        this.displaySettings = displaySettings;
        this.credentialStore = credentialStore;
        this.uiContext = uiContext;
    }
}
