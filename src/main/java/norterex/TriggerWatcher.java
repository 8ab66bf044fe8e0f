package norterex;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The file monitor: watches the directories below registered roots, except those the
 * {@link DirectoryExclusionProvider} excludes, and, a short while after the last change under a
 * root, tells that root's listener on the scheduler. Problems go to the provider too.
 */
public final class TriggerWatcher {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.trigger");
    /** Changes within this many milliseconds are reported once. */
    private static final long DELAY_MS = 300;

    private final WatchService service;
    private final ScheduledExecutorService scheduler;
    private final DirectoryExclusionProvider exclusions;
    private final Map<Path, ExclusionChecker> checkers = new ConcurrentHashMap<>();
    private final Map<WatchKey, Path> keyRoots = new ConcurrentHashMap<>();
    private final Map<Path, Consumer<Path>> listeners = new ConcurrentHashMap<>();
    private final Set<Path> pending = ConcurrentHashMap.newKeySet();
    /** Debug > Log File Monitor Events: each event is logged. */
    private volatile boolean logEvents;

    private TriggerWatcher(@NotNull WatchService service, @NotNull ScheduledExecutorService scheduler, @NotNull DirectoryExclusionProvider exclusions) {
        this.service = service;
        this.scheduler = scheduler;
        this.exclusions = exclusions;
    }

    /**
     * Starts the watcher thread (named threadPrefix + "1"). The installation directory is logged
     * only: the JDK's watch service needs no helper from it.
     */
    @NotNull
    public static TriggerWatcher start(@NotNull Path appBundleDir, @NotNull ScheduledExecutorService scheduler, @NotNull DirectoryExclusionProvider exclusions, @NotNull String threadPrefix, @NotNull Options options) {
        WatchService service;
        try {
            service = FileSystems.getDefault().newWatchService();
        } catch (IOException e) {
            throw new IllegalStateException("no file watch service", e);
        }
        final TriggerWatcher watcher = new TriggerWatcher(service, scheduler, exclusions);
        final Thread thread = new Thread(watcher::run, threadPrefix + "1");
        thread.setDaemon(true);
        thread.start();
        LOG.info("file monitor started (" + appBundleDir + ")");
        return watcher;
    }

    /**
     * Watches every directory below root except a .git and the excluded ones, of root's own .git
     * only the directory (HEAD, the index) and its refs, so a commit, checkout or fetch made outside
     * is seen; listener gets root after changes.
     */
    public void watch(@NotNull Path root, @NotNull Consumer<Path> listener) {
        if (listeners.put(root, listener) != null) {
            return;
        }
        checkers.put(root, exclusions.createExclusionChecker(root));
        register(root, root);
    }

    /** Registers start and the directories below it under watch's rules; run registers a created directory so. */
    private void register(@NotNull Path root, @NotNull Path start) {
        final Path gitDir = root.resolve(".git");
        try {
            Files.walkFileTree(start, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    if (dir.startsWith(gitDir) ? !dir.equals(gitDir) && !dir.startsWith(gitDir.resolve("refs"))
                            : dir.getFileName() != null && ".git".equals(dir.getFileName().toString()) || checkers.getOrDefault(root, DirectoryExclusionProvider.NONE).isExcluded(dir)) {
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                    keyRoots.put(dir.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY), root);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (NoSuchFileException e) {
            LOG.debug("gone before it was watched: " + e.getFile());
        } catch (IOException e) {
            exclusions.watchFailed(root, e);
        }
    }

    /** Stops watching below root. */
    public void unwatch(@NotNull Path root) {
        listeners.remove(root);
        checkers.remove(root);
        keyRoots.forEach((key, watched) -> {
            if (watched.equals(root)) {
                key.cancel();
                keyRoots.remove(key);
            }
        });
    }

    public void setLogEvents(boolean logEvents) {
        this.logEvents = logEvents;
    }

    /** The roots watched, each with the number of its directories registered, and the roots whose change is pending. */
    @NotNull
    public String describeState() {
        final Map<Path, Integer> directories = new java.util.TreeMap<>();
        keyRoots.values().forEach(root -> directories.merge(root, 1, Integer::sum));
        return "file monitor: " + listeners.size() + " roots, directories watched " + directories + ", pending " + pending;
    }

    public void close() {
        try {
            service.close();
        } catch (IOException e) {
            LOG.warn(e);
        }
    }

    private void run() {
        try {
            while (true) {
                final WatchKey key = service.take();
                final java.util.List<java.nio.file.WatchEvent<?>> events = key.pollEvents();
                final Path root = keyRoots.get(key);
                if (logEvents) {
                    events.forEach(event -> LOG.info("file monitor event " + event.kind() + " " + event.context() + " in " + key.watchable()));
                }
                boolean rulesChanged = false;
                for (java.nio.file.WatchEvent<?> event : events) {
                    final Path changed = event.context() instanceof Path name ? ((Path) key.watchable()).resolve(name) : null;
                    if (root != null && changed != null && exclusions.isConfigFile(changed)) {
                        rulesChanged = true;
                    } else if (root != null && event.kind() == StandardWatchEventKinds.ENTRY_CREATE && changed != null && Files.isDirectory(changed, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                        register(root, changed);
                    }
                }
                if (rulesChanged) {
                    checkers.put(root, exclusions.createExclusionChecker(root));
                    register(root, root);
                }
                if (!key.reset()) {
                    keyRoots.remove(key);
                }
                if (root != null && pending.add(root)) {
                    scheduler.schedule(() -> fire(root), DELAY_MS, TimeUnit.MILLISECONDS);
                }
            }
        } catch (InterruptedException | ClosedWatchServiceException e) {
            LOG.debug("file monitor ended");
        }
    }

    private void fire(@NotNull Path root) {
        pending.remove(root);
        final Consumer<Path> listener = listeners.get(root);
        if (listener != null) {
            listener.accept(root);
        }
    }
}
