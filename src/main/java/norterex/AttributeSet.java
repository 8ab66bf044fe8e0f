package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rules of one attributes file, applying below its directory (pattern: the directory as
 * "dir/", or "" for the whole tree), over the sets of enclosing directories.
 */
final class AttributeSet {
    private final AttributeRules rules;
    private final String prefix;
    private final AttributeSet parent;

    AttributeSet(@NotNull AttributeRules rules, @NotNull String prefix, @Nullable AttributeSet parent) {
        this.rules = rules;
        this.prefix = prefix;
        this.parent = parent;
    }

    /**
     * Hands the assignments matching the path to the collector, strongest first: this file's
     * later lines before earlier ones, then the enclosing directories' files.
     *
     * @return false if the collector stopped the lookup
     */
    boolean collect(@NotNull String path, @NotNull AttributeCollector collector) {
        if (path.startsWith(prefix)) {
            final String relative = path.substring(prefix.length());
            final List<AttributeRules.Rule> list = rules.getRules();
            for (int i = list.size() - 1; i >= 0; i--) {
                final AttributeRules.Rule rule = list.get(i);
                if (!rule.pattern.isMatch(relative, false))
                    continue;
                for (int j = rule.entries.size() - 1; j >= 0; j--) {
                    if (!collector.accept(rule.entries.get(j)))
                        return false;
                }
            }
        }
        return parent == null || parent.collect(path, collector);
    }
}
