package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.ConfigConstants;
import org.jetbrains.annotations.NotNull;

/**
 * Attribute rules of a work tree: the root {@code .gitattributes}, followed by the global
 * {@code core.attributesFile} when asked for. Blank lines and comments are dropped.
 */
public final class AttributeFilters {
    @NotNull private final List<String> rules;

    private AttributeFilters(@NotNull List<String> rules) {
        this.rules = rules;
    }

    /**
     * Only the rules of the root {@code .gitattributes} under path; unreadable files give no rules.
     */
    @NotNull
    public static AttributeFilters of(@NotNull Path path) {
        List<String> rules = new ArrayList<>();
        try {
            read(path.resolve(".gitattributes"), rules);
        } catch (GitException e) {
            rules.clear();
        }
        return new AttributeFilters(rules);
    }

    /**
     * Throws GitException when a file exists but cannot be read.
     */
    @NotNull
    public static AttributeFilters load(@NotNull ConfigContext context, boolean global, @NotNull RepositoryValidator validator) {
        List<String> rules = new ArrayList<>();
        read(context.workTree().resolve(".gitattributes"), rules);
        String attributesFile = global ? context.config().getString(ConfigConstants.CONFIG_CORE_SECTION, null, ConfigConstants.CONFIG_KEY_ATTRIBUTESFILE) : null;
        if (attributesFile != null) {
            read(validator.getFs().resolve(null, attributesFile.startsWith("~/") ? validator.getFs().userHome() + attributesFile.substring(1) : attributesFile).toPath(), rules);
        }
        return new AttributeFilters(rules);
    }

    private static void read(@NotNull Path file, @NotNull List<String> rules) {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    rules.add(line);
                }
            }
        } catch (IOException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    @NotNull
    public List<String> getRules() {
        return rules;
    }
}
