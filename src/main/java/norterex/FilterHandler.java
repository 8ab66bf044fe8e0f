package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FilterHandler implements FilterProcessor {

    final Set keys;

    final List items;

    final Map options;

    final SyncManager owner;

    FilterHandler(SyncManager owner, Set keys, List items, Map options) {
        this.owner = owner;
        this.keys = keys;
        this.items = items;
        this.options = options;
    }

    @NotNull
    @Override
    public Set getKeys() {
        return keys;
    }

    /**
     * Always returns null, whether or not anything was written.
     */
    @Nullable
    @Override
    public FilterResult process(@NotNull Object relativePath, @NotNull FilterInput input,
                                @NotNull PromptPolicy prompt, @NotNull ProgressDialog progressDialog,
                                @NotNull CommitFilter commitFilter) throws GitException {
        // Nothing is written unless the owner matches the items against the options; then the
        // options go to the input's target.
        if (!owner.matches(items, options)) {
            return null;
        }

        owner.writer.write(owner.source, options, FilterTargets.of(input.getTarget()), owner.gitBashPath);

        return null;
    }
}
