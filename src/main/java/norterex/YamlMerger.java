/*
 * Loads, saves and merges the YAML settings files as nested maps. load treats a missing or empty
 * file as an empty map, and save replaces a file through a temporary sibling. write and merge
 * rethrow IOException unchecked, while read passes it on as checked.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and writes the YAML config files, and merges a file of defaults into a settings file.
 */
public final class YamlMerger {
    private YamlMerger() {
    }

    /**
     * The root section of the file; empty when the file does not exist.
     */
    @NotNull
    public static ConfigNode read(@NotNull Path file) throws IOException {
        // The loaded map sits under "root" in a holder, the same shape YamlBuilder uses, so the
        // returned node reaches it by that key.
        Map<String, Object> holder = new LinkedHashMap<>();
        holder.put("root", load(file));
        return new ConfigNode(holder, "root", () -> { });
    }

    public static void write(@NotNull YamlBuilder builder, @NotNull Path file) {
        try {
            save(builder.getContent(), file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Adds to the target file every entry of the defaults file it lacks, in sections at any
     * depth; entries the target has are kept as they are.
     */
    public static void merge(@NotNull Path defaults, @NotNull Path target) {
        try {
            Map<String, Object> content = load(target);
            // A target that did not exist is written even when nothing was merged, so merging
            // empty defaults still creates the file.
            if (mergeInto(content, load(defaults)) || !Files.exists(target)) {
                save(content, target);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean mergeInto(Map<String, Object> target, Map<String, Object> defaults) {
        boolean changed = false;
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            Object existing = target.get(entry.getKey());
            // Only a missing key takes the default; a present key keeps its value even when the
            // defaults hold a section there and it holds a scalar. With target {a: 1, s: {x: 1}}
            // and defaults {a: 2, s: {x: 2, y: 4}}, only s.y is added and the call returns true.
            if (!target.containsKey(entry.getKey())) {
                target.put(entry.getKey(), entry.getValue());
                changed = true;
            } else if (existing instanceof Map && entry.getValue() instanceof Map) {
                // The |= keeps the recursive call running even after changed is already true.
                changed |= mergeInto((Map<String, Object>) existing, (Map<String, Object>) entry.getValue());
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    static Map<String, Object> load(@NotNull Path file) throws IOException {
        if (!Files.exists(file)) {
            return new LinkedHashMap<>();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Object content = new Yaml().load(reader);
            if (content == null) {
                return new LinkedHashMap<>();
            }
            // A document whose top level is a list or a scalar is refused instead of being cast.
            if (!(content instanceof Map)) {
                throw new IOException("Unsupported file format.");
            }
            return (Map<String, Object>) content;
        }
    }

    static void save(@NotNull Map<String, Object> content, @NotNull Path file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Path dir = file.toAbsolutePath().getParent();
        if (dir != null) {
            Files.createDirectories(dir);
        }
        // The content is fully written to name.tmp before the move, so an existing file is only
        // replaced by a complete dump.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(content, writer);
        }
        Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
