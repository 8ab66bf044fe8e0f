package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Is told about changed paths of the file system, as paths from the file system root. Changes
 * marked with {@link #markChanged} are collected and handed on {@link #flush} to every registered
 * visitor; marking a path twice before a flush hands it on once, recursively if either mark was.
 */
public abstract class TreeVisitor {
    private static final List<TreeVisitor> registered = new CopyOnWriteArrayList<>();
    private static final Map<Path, ChangeKind> pending = new LinkedHashMap<>();

    protected abstract void visit(@NotNull RepoPath path, @NotNull ChangeKind kind);

    public static void register(@NotNull TreeVisitor visitor) {
        registered.add(visitor);
    }

    public static void unregister(@NotNull TreeVisitor visitor) {
        registered.remove(visitor);
    }

    public static void visitAll(@NotNull RepoPath path, @NotNull ChangeKind kind, @NotNull TreeVisitor... visitors) {
        for (TreeVisitor visitor : visitors) {
            visitor.visit(path, kind);
        }
    }

    public static void markChanged(@NotNull Path path, @NotNull ChangeKind kind) {
        synchronized (pending) {
            pending.merge(path.toAbsolutePath().normalize(), kind,
                    (before, now) -> before == ChangeKind.RECURSIVE ? before : now);
        }
    }

    /** Hands the marked changes to the registered visitors, in the order they were first marked. */
    public static void flush() {
        final Map<Path, ChangeKind> changes;
        synchronized (pending) {
            changes = new LinkedHashMap<>(pending);
            pending.clear();
        }
        final TreeVisitor[] visitors = registered.toArray(new TreeVisitor[0]);
        for (Map.Entry<Path, ChangeKind> change : changes.entrySet()) {
            visitAll(RepoPath.of(change.getKey().toString().replace(File.separatorChar, '/')), change.getValue(), visitors);
        }
    }
}
