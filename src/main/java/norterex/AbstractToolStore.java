/*
 * Keeps a settings store in one YAML file. The constructor builds a FileStore that loads the file
 * into a map. Each change then either saves the whole map at once or, inside transact, marks it
 * dirty so that one save runs when the outermost transaction ends. Subclasses reach the data
 * through store, and the read-only option keeps save from writing.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

/**
 * Base of a store kept in one YAML file: store is the file's root section, saved after each
 * change, or once at the end of a transaction. A file that cannot be read starts empty. The ids
 * of tools the user deleted start from manuallyDeleted when the file has none yet.
 */
public abstract class AbstractToolStore {
    private static final Logger2 LOG = LogFactory.getLogger("sc.tools");

    protected final ConfigNode store;

    protected AbstractToolStore(@NotNull Path file, @NotNull ConfigOptions opts, @NotNull Set<String> manuallyDeleted) {
        FileStore fileStore = new FileStore(file, opts);
        this.store = fileStore;
        // Seeding happens only when the file lacks the key and there is at least one id to seed.
        // An existing list is never overwritten.
        if (fileStore.get("manuallyDeletedIds") == null && !manuallyDeleted.isEmpty()) {
            store.put("manuallyDeletedIds", new ArrayList<>(manuallyDeleted));
        }
    }

    private static final class FileStore extends ConfigNode implements TransactionalConfig {
        private final Path file;
        private final ConfigOptions opts;
        private final Map<String, Object> holder;
        private int depth;
        private boolean dirty;

        FileStore(Path file, ConfigOptions opts) {
            this(file, opts, new LinkedHashMap<>(), new Runnable[1]);
        }

        private FileStore(Path file, ConfigOptions opts, Map<String, Object> holder, Runnable[] onChange) {
            // A lambda passed to super cannot capture this, so it reads a one-slot array. The next
            // line fills that slot with changed.
            super(holder, "root", () -> onChange[0].run());
            onChange[0] = this::changed;
            this.file = file;
            this.opts = opts;
            this.holder = holder;
            try {
                holder.put("root", YamlMerger.load(file));
            } catch (IOException e) {
                LOG.warn("Failed to read " + file + ": " + e.getMessage());
                // An unreadable file leaves an empty root, so the store still works. The next save
                // writes that root over the file.
                holder.put("root", new LinkedHashMap<String, Object>());
            }
        }

        private void changed() {
            if (depth > 0) {
                dirty = true;
            } else {
                save();
            }
        }

        @SuppressWarnings("unchecked")
        private void save() {
            // Dirty is cleared before the read-only check, so in read-only mode pending changes
            // are dropped rather than kept.
            dirty = false;
            if (opts.isReadOnly()) {
                return;
            }
            try {
                YamlMerger.save((Map<String, Object>) holder.get("root"), file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public <T> T transact(@NotNull Callable<T> changes) {
            // Depth counts nested calls so that only the outermost one saves. Two nested calls
            // take depth to 1, then 2. The inner finally drops it to 1 with no save, and the outer
            // finally drops it to 0 and saves if dirty. The save runs even when changes threw.
            depth++;
            try {
                return changes.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                // Checked exceptions from the callable are wrapped, because transact declares
                // none.
                throw new IllegalStateException(e);
            } finally {
                depth--;
                if (depth == 0 && dirty) {
                    save();
                }
            }
        }
    }
}
