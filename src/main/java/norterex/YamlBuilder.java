/*
 * Builds a new YAML document in memory: sections are opened on a root ConfigNode kept under the
 * key "root" of a private holder map, and YamlMerger.write saves what getContent returns.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A new YAML document built in memory, written with YamlMerger.write.
 */
public final class YamlBuilder {
    private final Map<String, Object> holder = new LinkedHashMap<>();
    private final ConfigNode root = new ConfigNode(holder, "root", () -> { });

    private YamlBuilder() {
    }

    @NotNull
    public static YamlBuilder create() {
        return new YamlBuilder();
    }

    @NotNull
    public ConfigNode section(@NotNull String name) {
        return root.section(name);
    }

    @NotNull
    Map<String, Object> getContent() {
        return root.map();
    }
}
