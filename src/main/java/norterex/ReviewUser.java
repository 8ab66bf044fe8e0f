package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user of the stored reviews, whom comments can mention by name, display name or alias. Stored
 * as an entry under the global "users" anchor with the name as path; email, display name and the
 * comma-separated aliases are attributes.
 */
public final class ReviewUser {
    static final String USERS = "users";
    private static final String EMAIL = "email";
    private static final String DISPLAY_NAME = "displayName";
    private static final String ALIASES = "aliases";

    private final @NotNull String name;
    private final @Nullable String email;
    private final @Nullable String displayName;
    private final @NotNull List<String> aliases;

    public ReviewUser(@NotNull String name, @Nullable String email, @Nullable String displayName, @NotNull List<String> aliases) {
        this.name = name;
        this.email = email;
        this.displayName = displayName;
        this.aliases = aliases;
    }

    /** Null for an entry without a path. */
    public static @Nullable ReviewUser fromEntry(@NotNull ReviewEntry entry) {
        final RepoPath path = entry.getPath();
        if (path == null || path.isRoot()) {
            return null;
        }
        final Map<String, String> attributes = entry.getContent().getAttributes();
        final String aliases = attributes.get(ALIASES);
        return new ReviewUser(path.getName(), attributes.get(EMAIL), attributes.get(DISPLAY_NAME),
                aliases == null || aliases.isEmpty() ? Collections.emptyList() : PathUtils.split(aliases, ",", false));
    }

    /** Writes the user as a new entry and returns it. */
    public static @NotNull ReviewEntry save(@NotNull ReviewUser user, @NotNull ReviewDatabase database) throws GitException {
        final Map<String, String> attributes = new HashMap<>();
        if (user.email != null) {
            attributes.put(EMAIL, user.email);
        }
        if (user.displayName != null) {
            attributes.put(DISPLAY_NAME, user.displayName);
        }
        if (!user.aliases.isEmpty()) {
            attributes.put(ALIASES, String.join(",", user.aliases));
        }
        return database.addEntry(ReviewAnchor.ofLegacy(USERS), RepoPath.of(user.name), "", attributes);
    }

    public @NotNull String getName() {
        return name;
    }

    public @Nullable String getEmail() {
        return email;
    }

    public @Nullable String getDisplayName() {
        return displayName;
    }

    public @NotNull List<String> getAliases() {
        return new ArrayList<>(aliases);
    }
}
