/*
 * Loads review users from the repository's user entries, saves them back, and resolves names and
 * @-mentions to users. fromConfig keeps only the local entries of the users category that have no
 * references, keys them by path name and builds a user from the first entry for each name. The
 * constructor indexes every user case-insensitively by name, display name and aliases, and getUser
 * and findMentionedUsers read that index.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewUsers {
    private static final Logger2 log = LogFactory.getLogger("norterex.core.review");

    private final List users;
    private final Map userMap; // lower-cased name, display name and aliases -> user

    public static ReviewUsers fromUsers(@NotNull List users) {
        return new ReviewUsers(users);
    }

    public static ReviewUsers fromRepository(@NotNull ReviewDatabase database) {
        return fromConfig(database.getRepoProvider().getLocalRepo());
    }

    public static ReviewUsers fromConfig(@NotNull RepoConfig repo) {
        PathCache cache = PathCache.create();
        Collection<ReviewEntry> entries = (Collection<ReviewEntry>) ReviewDatabase.collectLocalEntries(Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.singleton("users"), null, repo);
        for (ReviewEntry entry : entries) {
            Set players = entry.getReferences();
            if (players != null && players.size() >= 1) continue; // Skip entries that are not users
            RepoPath path = entry.getPath();
            // A user is keyed by the last name of its path, so entries with no path or with the
            // root path cannot be keyed and are logged and skipped.
            if (path == null || path.isRoot()) {
                log.warn("Invalid user path '" + path + "'.");
                continue;
            }
            cache.put(path.getName(), entry);
        }

        List users = new ArrayList<>();
        for (String key : (List<String>) ListUtil.toList(cache.keys())) {
            // Only the first entry cached under a name becomes a user; fromEntry may return null,
            // and such names are dropped.
            ReviewEntry entry = (ReviewEntry) cache.get(key).iterator().next();
            ReviewUser user = ReviewUser.fromEntry(entry);
            if (user != null) users.add(user);
        }

        return new ReviewUsers(users);
    }

    public static void saveUsers(@NotNull ReviewUsers users, @NotNull ReviewDatabase database, ProgressDialog progress) throws GitException {
        progress.setText("Adding users...");

        Set remove = new HashSet<>(database.collectLocalEntries(Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.singleton("users"), null));
        // Keep only user entries in the set
        for (Iterator i = remove.iterator(); i.hasNext(); ) {
            ReviewEntry player = (ReviewEntry) i.next();
            Set players = player.getReferences();
            if (players != null && players.size() >= 1) {
                // Not a user entry
                i.remove();
            }
        }

        // Remove all users to save from set
        for (Object user1 : new ProgressIterable(users.getUsers(), progress)) {
            ReviewUser user = (ReviewUser) user1;
            // Whatever save returns is taken out of the deletion set, so after the loop only user
            // entries not matched by a saved user remain, and those are deleted.
            remove.remove(ReviewUser.save(user, database));
        }

        // Delete remaining obsolete users
        database.deleteEntries(remove, "Delete obsolete users.");
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    public static boolean isWordName(@NotNull String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!isNameChar(c)) return false;
        }

        return true;
    }

    private ReviewUsers(List users) {
        this.users = users;

        // Initialize userMap
        this.userMap = new HashMap();
        for (Object u : users) {
            ReviewUser user = (ReviewUser) u;
            // Later puts overwrite earlier ones, so when two users share a lower-cased name,
            // display name or alias, the user listed last wins.
            userMap.put(user.getName().toLowerCase(), user);
            String b = user.getDisplayName();
            if (b != null) userMap.put(b.toLowerCase(), user);
            for (String alias : (List<String>) user.getAliases())
                userMap.put(alias.toLowerCase(), user);
        }
    }

    public List getUsers() {
        return Collections.unmodifiableList(users);
    }

    @Nullable
    public ReviewUser getUser(@NotNull String nameOrAlias) {
        return (ReviewUser) userMap.get(nameOrAlias.toLowerCase());
    }

    public List findMentionedUsers(@NotNull String text) {
        List mentioned = new ArrayList();

        // Each @ starts a name that runs while characters are letters, digits or underscores; the
        // name is looked up lower-cased and the scan resumes at its end. For "hi @Ann, @ann" the
        // first name ends at the comma, the second runs to the end of the text, and both give
        // "ann", so that user is listed once.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '@') continue;

            for (int j = i + 1; j <= text.length(); j++) {
                if (j < text.length() && isNameChar(text.charAt(j))) continue;

                String name = text.substring(i+1, j).toLowerCase();
                ReviewUser user = (ReviewUser) userMap.get(name);
                if (user != null && !mentioned.contains(user)) mentioned.add(user);

                i = j - 1;
                break;
            }
        }

        return mentioned;
    }
}
