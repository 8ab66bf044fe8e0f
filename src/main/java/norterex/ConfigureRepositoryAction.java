/*
 * Works on a repository window's selection: with a single item selected, it reads user.name and
 * user.email from that item's git config and asks for each in turn, with the current value filled
 * in. It then writes the stripped answers back and stores the resulting identity in the shared
 * RepositoryConfig. Cancelling either prompt stops before anything is written, and a failure to
 * read or write is shown in an error dialog.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Repository > Settings of a repository window: asks for the name and e-mail the selected
 * repository's commits are made with and sets them in its config (user.name, user.email); the
 * identity is kept as the repository's configured one.
 */
final class ConfigureRepositoryAction extends SelectionAction {
    /**
     * Receives the identity after a successful write, so the rest of the program sees the new
     * values.
     */
    private final RepositoryConfig config;

    ConfigureRepositoryAction(@NotNull ItemSelectionModel model, @NotNull RepositoryConfig config, @NotNull ActionContext ctx) {
        super(model, ctx);
        this.config = config;
        setText("Settings...");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        // Enabled only when the selection has a single item, which perform then requires.
        return model.getSingleItem() != null;
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return true;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final Path repository = model.requireSingleItem().getPath();
        final ActionDialogs dialogs = new SwtActionDialogs();
        try {
            final Identity current = readIdentity(repository);
            // askText returns null when the user cancels. The prefilled value is empty when the
            // key is unset.
            final String name = dialogs.askText("Repository Settings", "The name commits in " + repository.getFileName() + " are made with:", current.getName(), ctx.getUiContext());
            if (name == null) {
                return;
            }
            final String email = dialogs.askText("Repository Settings", "The e-mail commits in " + repository.getFileName() + " are made with:", current.getEmail(), ctx.getUiContext());
            if (email == null) {
                return;
            }
            // Answers are stripped before writing, so an answer of only spaces becomes empty and
            // removes the key. The identity stored is the one writeIdentity returns.
            config.getConfig().getIdentity().set(writeIdentity(repository, name.strip(), email.strip()));
        } catch (IOException e) {
            dialogs.showError("Repository Settings", "The config of " + repository + " could not be changed: " + e.getMessage(), ctx.getUiContext());
        }
    }

    /**
     * The name and e-mail of the repository's config (empty when unset).
     */
    @NotNull
    static Identity readIdentity(@NotNull Path repository) throws IOException {
        try (Repository git = new FileRepositoryBuilder().findGitDir(repository.toFile()).build()) {
            final StoredConfig stored = git.getConfig();
            // A missing key gives null, which the return below turns into an empty string.
            final String name = stored.getString("user", null, "name");
            final String email = stored.getString("user", null, "email");
            return new Identity(name != null ? name : "", email != null ? email : "", null, null, null);
        }
    }

    /**
     * Sets user.name and user.email in the repository's own config; an empty value removes it.
     */
    @NotNull
    static Identity writeIdentity(@NotNull Path repository, @NotNull String name, @NotNull String email) throws IOException {
        try (Repository git = new FileRepositoryBuilder().findGitDir(repository.toFile()).build()) {
            final StoredConfig stored = git.getConfig();
            set(stored, "name", name);
            set(stored, "email", email);
            // save writes both changes to disk together; without it the set and unset calls would
            // stay in memory only.
            stored.save();
        }
        // Returns the values as given rather than reading them back, so an empty name here stands
        // for a removed key.
        return new Identity(name, email, null, null, null);
    }

    private static void set(@NotNull StoredConfig config, @NotNull String key, @NotNull String value) {
        // Example: an empty name unsets user.name instead of storing an empty string.
        if (value.isEmpty()) {
            config.unset("user", null, key);
        } else {
            config.setString("user", null, key, value);
        }
    }
}
