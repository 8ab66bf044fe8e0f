package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The list of known repositories and the folders grouping them. It tracks which repositories are
 * open in which kind of window and tells its {@link RepositoryListener}s about every change.
 */
public final class RepoLister {
    private final Object lock = new Object();
    /** Items in the order they were added, with their parent folder (null: top level). */
    private final Map<RepositoryItem, RepositoryFolder> parents = new LinkedHashMap<>();
    private final List<RepositoryListener> listeners = new CopyOnWriteArrayList<>();
    /** The repositories a window closed last; a new window may reopen them. */
    private Set<Repository2> previous = Collections.emptySet();

    public void addListener(@NotNull RepositoryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull RepositoryListener listener) {
        listeners.remove(listener);
    }

    /** Runs the computation while no other thread changes the list. */
    public <T> T computeLocked(@NotNull Supplier<T> computation) {
        synchronized (lock) {
            return computation.get();
        }
    }

    /**
     * Adds the repository at the path to the folder (null: top level). A repository already known
     * at that location is returned as it is, whatever its kind and folder.
     */
    @NotNull
    public Repository2 addRepository(@NotNull Path path, boolean git, @Nullable RepositoryFolder parent) {
        final Entry entry;
        synchronized (lock) {
            final Repository2 known = find(path);
            if (known != null) {
                return known;
            }
            entry = new Entry(path, git);
            parents.put(entry, parent);
        }
        for (RepositoryListener listener : listeners) {
            listener.onItemAdded(entry);
        }
        return entry;
    }

    /**
     * The repository known at the path, else one added to the folder (null: top level) as a Git
     * repository unless the folder holds a Mercurial one. The caller opens it right away, so
     * select has no further effect here.
     */
    @NotNull
    public Repository2 getOrAdd(@NotNull Path path, boolean select, @Nullable RepositoryFolder parent) {
        return addRepository(path, !java.nio.file.Files.isDirectory(path.resolve(".hg")), parent);
    }

    /** Removes a repository, which must not be open. */
    public void removeRepository(@NotNull Repository2 repository) {
        synchronized (lock) {
            Assertions.check(!repository.isOpened(), "repository " + repository + " is open");
            if (!parents.containsKey(repository)) {
                return;
            }
            parents.remove(repository);
        }
        for (RepositoryListener listener : listeners) {
            listener.onItemsRemoved(Collections.singleton(repository), Collections.emptySet(), Collections.emptySet());
        }
    }

    /**
     * The folder for a repository to be added at the path: the folder of the repository already
     * known there, else the top level (null).
     */
    @Nullable
    public RepositoryFolder getOrCreateFolder(@NotNull Path path, @Nullable FolderSelection origin) {
        synchronized (lock) {
            final Repository2 known = find(path);
            return known != null ? parents.get(known) : null;
        }
    }

    /** The folder holding the item, null at the top level. */
    @Nullable
    public RepositoryFolder getParentFolder(@NotNull RepositoryItem item) {
        synchronized (lock) {
            return parents.get(item);
        }
    }

    /** The items directly in the folder (null: the top level), in the order they were added. */
    @NotNull
    public List<RepositoryItem> getItems(@Nullable RepositoryFolder folder) {
        synchronized (lock) {
            final List<RepositoryItem> result = new ArrayList<>();
            for (Map.Entry<RepositoryItem, RepositoryFolder> entry : parents.entrySet()) {
                if (entry.getValue() == folder) {
                    result.add(entry.getKey());
                }
            }
            return result;
        }
    }

    @NotNull
    public Set<Repository2> getAll() {
        synchronized (lock) {
            final Set<Repository2> result = new LinkedHashSet<>();
            for (RepositoryItem item : parents.keySet()) {
                if (item instanceof Repository2) {
                    result.add((Repository2) item);
                }
            }
            return result;
        }
    }

    @NotNull
    public Set<Repository2> getRepositories() {
        return getAll();
    }

    /**
     * The root paths of the open repositories.
     */
    @NotNull
    public Set<Path> getOpenRoots() {
        final Set<Path> roots = new LinkedHashSet<>();
        for (Repository2 repository : getOpenRepositories()) {
            roots.add(repository.getPath());
        }
        return roots;
    }

    @NotNull
    public Set<Repository2> getOpenRepositories() {
        final Set<Repository2> result = getAll();
        result.removeIf(repository -> !repository.isOpened());
        return result;
    }

    /** The repositories the window closed last, which a new window may reopen. */
    @NotNull
    public Set<Repository2> getPreviousRepositories() {
        synchronized (lock) {
            final Set<Repository2> result = new LinkedHashSet<>(previous);
            result.retainAll(parents.keySet());
            return result;
        }
    }

    /**
     * Marks the repositories open or closed in a window of the given mode. Opening tells the
     * listeners whether it is the repository's first opening.
     */
    public void setOpen(@NotNull Set repositories, @NotNull WindowMode mode, boolean open) {
        final Map<Entry, Boolean> opened = new LinkedHashMap<>();
        synchronized (lock) {
            for (Object o : repositories) {
                final Entry entry = (Entry) o;
                if (open) {
                    opened.put(entry, !entry.initialized);
                    entry.initialized = true;
                    entry.modes.add(mode);
                } else {
                    entry.modes.remove(mode);
                }
            }
            if (!open && !repositories.isEmpty()) {
                previous = new LinkedHashSet<Repository2>(repositories);
            }
        }
        for (RepositoryListener listener : listeners) {
            for (Map.Entry<Entry, Boolean> entry : opened.entrySet()) {
                listener.onRepositoryOpened(entry.getKey(), entry.getValue());
            }
            listener.onRepositoriesChanged(new HashSet<>(repositories));
        }
    }

    /** The repository whose working tree is the given directory, or null when none is known. */
    @Nullable
    public Repository2 find(@NotNull Path path) {
        final Path location = path.toAbsolutePath().normalize();
        synchronized (lock) {
            for (RepositoryItem item : parents.keySet()) {
                if (item instanceof Repository2 && ((Repository2) item).getLocation().equals(location)) {
                    return (Repository2) item;
                }
            }
        }
        return null;
    }

    /** A repository of the list. */
    private static final class Entry implements Repository2 {
        private final Path path;
        private final Path location;
        private final boolean git;
        /** The kinds of window the repository is open in, once for each window showing it. */
        private final List<WindowMode> modes = new ArrayList<>();
        private boolean initialized;

        Entry(@NotNull Path path, boolean git) {
            this.path = path;
            this.location = path.toAbsolutePath().normalize();
            this.git = git;
        }

        @NotNull
        @Override
        public String getName() {
            final Path name = location.getFileName();
            return name != null ? name.toString() : location.toString();
        }

        @NotNull
        @Override
        public Path getPath() {
            return path;
        }

        @NotNull
        @Override
        public Path getLocation() {
            return location;
        }

        @Override
        public boolean isGit() {
            return git;
        }

        @Override
        public boolean isGitRepository() {
            return git;
        }

        @Override
        public boolean isBroken() {
            return !Files.exists(location.resolve(git ? ".git" : ".hg"));
        }

        @Override
        public boolean isInitialized() {
            return initialized;
        }

        @Override
        public boolean isOpened() {
            return !modes.isEmpty();
        }

        @Override
        public String toString() {
            return path.toString();
        }
    }
}
