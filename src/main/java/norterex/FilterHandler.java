package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two jobs under one name: the filter processor that writes a sync manager's source to a filter
 * request's target when its items match its options, and the Filter Files command of a repository
 * window, which asks for a text and lets the file list show only the files whose path contains it.
 */
class FilterHandler implements FilterProcessor, SelectionActionHandler {

    final Set keys;

    final List items;

    final Map options;

    final SyncManager owner;

    FilterHandler(SyncManager owner, Set keys, List items, Map options) {
        this.owner = owner;
        this.keys = keys;
        this.items = items;
        this.options = options;
        this.context = null;
    }

    private final ActionContext context;

    /**
     * The Filter Files command of the window of the context.
     */
    FilterHandler(@NotNull ActionContext context, @NotNull ItemSelectionModel selection) {
        this.owner = null;
        this.keys = Set.of();
        this.items = List.of();
        this.options = Map.of();
        this.context = context;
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

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return selection.getSingleItem() != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final String pattern = new SwtActionDialogs().askText("Filter Files", "Show the files whose path contains (empty for all files):", "", context.getUiContext());
        if (pattern != null && !context.getViewState().setFileFilter(pattern.strip())) {
            MessageDialogs.showMessage("filterFiles", "Filter Files", "This window has no file list to filter.", null, false, context.getUiContext());
        }
    }
}
