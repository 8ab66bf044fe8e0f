package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message drafts and message histories, per repository root. Listeners are told the
 * root whose draft or history changed. Made over a settings registry, it keeps them in each
 * repository's stored {@link CommitNotes}; otherwise only in memory.
 */
public final class NotesStore {
    /** The most history entries kept per root. */
    public static final int HISTORY_SIZE = 20;

    private static final int TITLE_LENGTH = 60;

    private final Map<Path, String> drafts = new HashMap<>();
    private final Map<Path, List<String>> histories = new HashMap<>();
    private final ChangeNotifier notifier = new ChangeNotifier();
    @Nullable
    private final SettingsRegistry registry;

    public NotesStore() {
        this(null);
    }

    public NotesStore(@Nullable SettingsRegistry registry) {
        this.registry = registry;
    }

    @Nullable
    private CommitNotes storedNotes(@NotNull GitEnvironment root) {
        return registry == null ? null : registry.getSettings(root.getRepositoryId()).getCommitNotes();
    }

    public void addListener(@NotNull StoreListener listener) {
        notifier.addListener(listener);
    }

    public void removeListener(@NotNull StoreListener listener) {
        notifier.removeListener(listener);
    }

    /** The message history of root, newest first. */
    @NotNull
    public synchronized List<String> getNotes(@NotNull GitEnvironment root) {
        final CommitNotes stored = storedNotes(root);
        if (stored != null) {
            return new ArrayList<>(stored.getHistory());
        }
        return new ArrayList<>(histories.getOrDefault(root.getPath(), List.of()));
    }

    /**
     * Sets the draft of root; null goes back to the default text and moves the former draft to
     * the front of the history.
     */
    public void setNote(@NotNull GitEnvironment root, @Nullable String text) {
        final CommitNotes stored = storedNotes(root);
        if (stored != null) {
            stored.setNotes(text);
        } else synchronized (this) {
            final String former = text == null ? drafts.remove(root.getPath()) : drafts.put(root.getPath(), text);
            if (text == null && !TextUtil.isEmpty(former)) {
                final List<String> history = histories.computeIfAbsent(root.getPath(), p -> new ArrayList<>());
                final String entry = MessageUtil.normalize(former);
                history.remove(entry);
                history.add(0, entry);
                while (history.size() > HISTORY_SIZE) {
                    history.remove(history.size() - 1);
                }
            }
        }
        notifier.notifyChanged(root);
    }

    /** Forgets one history entry of root. */
    public void removeNote(@NotNull GitEnvironment root, @NotNull String text) {
        final CommitNotes stored = storedNotes(root);
        if (stored != null) {
            // removeHistory only drops the entries equal to text and stores the rest
            stored.removeHistory(text);
        } else synchronized (this) {
            histories.getOrDefault(root.getPath(), new ArrayList<>()).remove(text);
        }
        notifier.notifyChanged(root);
    }

    public void clearHistory(@NotNull GitEnvironment root) {
        final CommitNotes stored = storedNotes(root);
        if (stored != null) {
            stored.clearHistory();
        } else synchronized (this) {
            histories.remove(root.getPath());
        }
        notifier.notifyChanged(root);
    }

    /** The draft of root, or its default text when there is none. */
    @NotNull
    public static String textOf(@NotNull GitEnvironment root, @NotNull NotesStore store) {
        final CommitNotes stored = store.storedNotes(root);
        final String draft;
        if (stored != null) {
            draft = stored.getNotes();
        } else synchronized (store) {
            draft = store.drafts.get(root.getPath());
        }
        return draft != null ? draft : defaultTextOf(root);
    }

    /**
     * The message git prepared in MERGE_MSG (of a merge, or of a revert or cherry-pick that
     * stopped) where there is one, else the file named by the git option commit.template of root,
     * or "" without one.
     */
    @NotNull
    public static String defaultTextOf(@NotNull GitEnvironment root) {
        try (Repository repository = new FileRepositoryBuilder().findGitDir(root.getPath().toFile()).build()) {
            final String prepared = repository.isBare() ? null : repository.readMergeCommitMsg();
            if (prepared != null) {
                return prepared;
            }
            final String template = repository.getConfig().getString("commit", null, "template");
            if (template == null) {
                return "";
            }
            final Path file = Path.of(template.startsWith("~/") ? System.getProperty("user.home") + template.substring(1) : template);
            return Files.readString(file.isAbsolute() ? file : root.getPath().resolve(file));
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }

    /** The first line of a message, cut to a menu item's length. */
    @NotNull
    public static String titleOf(@NotNull String message) {
        final String line = message.strip().lines().findFirst().orElse("");
        return line.length() > TITLE_LENGTH ? line.substring(0, TITLE_LENGTH - 3) + "..." : line;
    }
}
