package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps files in sync with a source file through git's filters: a filter request whose items
 * all have options writes the source, with the options, to the request's target. Its options,
 * ids and items are replaced as a whole ({@link SyncTask}).
 */
public class SyncManager {
    /**
     * Writes the source file to the targets: each option name=value replaces ${name} in the text.
     */
    public interface Writer {
        void write(@NotNull Path source, @NotNull Map options, @NotNull FilterTargets targets, @Nullable Path gitBashPath) throws GitException;
    }

    public static final Writer SUBSTITUTING_WRITER = (source, options, targets, gitBashPath) -> {
        try {
            String text = Files.readString(source, StandardCharsets.UTF_8);
            for (Object entry : options.entrySet()) {
                final Map.Entry option = (Map.Entry) entry;
                text = text.replace("${" + option.getKey() + "}", String.valueOf(option.getValue()));
            }
            for (Path target : targets.getPaths()) {
                Files.writeString(target, text, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new GitException(e);
        }
    };

    final Writer writer;
    final Path source;
    @Nullable
    final Path gitBashPath;
    private final Map options = new LinkedHashMap();
    private final Set ids = new LinkedHashSet();
    private final List items = new ArrayList();
    private final List extraItems = new ArrayList();

    public SyncManager(@NotNull Writer writer, @NotNull Path source, @Nullable Path gitBashPath) {
        this.writer = writer;
        this.source = source;
        this.gitBashPath = gitBashPath;
    }

    /**
     * Whether every item has an option.
     */
    public boolean matches(@NotNull List items, @NotNull Map options) {
        return options.keySet().containsAll(items);
    }

    /**
     * Replaces the options, ids and items kept.
     */
    public synchronized void updateAll(@NotNull Map options, @NotNull Set ids, @NotNull List items, @NotNull List extraItems) {
        this.options.clear();
        this.options.putAll(options);
        this.ids.clear();
        this.ids.addAll(ids);
        this.items.clear();
        this.items.addAll(items);
        this.extraItems.clear();
        this.extraItems.addAll(extraItems);
    }
}
