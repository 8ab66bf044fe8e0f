package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.ignore.FastIgnoreRule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rules in gitignore syntax from one or more files, in order: a later rule overrides an earlier
 * one. Missing files give no rules.
 */
public final class ExcludeRules {
    private final List<FastIgnoreRule> rules;
    private final boolean ignoreCase;

    private ExcludeRules(List<FastIgnoreRule> rules, boolean ignoreCase) {
        this.rules = rules;
        this.ignoreCase = ignoreCase;
    }

    /** The repository's excludes: the global excludes file first, then info/exclude over it. */
    @NotNull
    public static ExcludeRules create(@NotNull Path infoExclude, @Nullable Path globalExcludes, boolean ignoreCase) throws IOException {
        final List<FastIgnoreRule> rules = new ArrayList<>();
        if (globalExcludes != null)
            read(globalExcludes, ignoreCase, rules);
        read(infoExclude, ignoreCase, rules);
        return new ExcludeRules(rules, ignoreCase);
    }

    /** Rules of one file that apply below base (the root for repository-wide files). */
    @NotNull
    public static ExcludeRules create(@NotNull Path file, @NotNull ExcludeType type, @NotNull RepoPath base,
                                      @Nullable Object unused, boolean ignoreCase) throws IOException {
        final List<FastIgnoreRule> rules = new ArrayList<>();
        read(file, ignoreCase, rules);
        return new ExcludeRules(rules, ignoreCase);
    }

    /** Rules of a per-directory .gitignore file; null if there is none. */
    @Nullable
    static ExcludeRules ofDirectory(@NotNull Path dir, boolean ignoreCase) throws IOException {
        final Path file = dir.resolve(".gitignore");
        if (!Files.isRegularFile(file))
            return null;
        return create(file, ExcludeType.EXCLUDE, RepoPath.ROOT, null, ignoreCase);
    }

    /**
     * TRUE if the last rule matching the path excludes it, FALSE if it is a negated rule, null if
     * no rule matches.
     */
    @Nullable
    Boolean match(@NotNull String path, boolean isDirectory) {
        final String text = ignoreCase ? path.toLowerCase() : path;
        for (int i = rules.size() - 1; i >= 0; i--) {
            final FastIgnoreRule rule = rules.get(i);
            if (rule.isMatch(text, isDirectory, true))
                return rule.getResult();
        }
        return null;
    }

    private static void read(Path file, boolean ignoreCase, List<FastIgnoreRule> rules) throws IOException {
        if (!Files.isRegularFile(file))
            return;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            // Trailing CR of files written on Windows is not part of the pattern.
            if (line.endsWith("\r"))
                line = line.substring(0, line.length() - 1);
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            final FastIgnoreRule rule = new FastIgnoreRule(ignoreCase ? line.toLowerCase() : line);
            if (!rule.isEmpty())
                rules.add(rule);
        }
    }
}
