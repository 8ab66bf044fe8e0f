package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the branches pane shows: local branches, remote branches, tags and stashes, with the
 * event bus it listens to and the filter of refs it hides.
 */
public final class BranchesOptions {
    private final boolean showLocal;
    private final boolean showRemote;
    private final boolean showTags;
    private final boolean showStashes;
    private final EventBus eventBus;
    private final IgnoreFilter ignoreFilter;

    public BranchesOptions(boolean showLocal, boolean showRemote, boolean showTags, boolean showStashes, @NotNull EventBus eventBus, @NotNull IgnoreFilter ignoreFilter) {
        this.showLocal = showLocal;
        this.showRemote = showRemote;
        this.showTags = showTags;
        this.showStashes = showStashes;
        this.eventBus = eventBus;
        this.ignoreFilter = ignoreFilter;
    }

    public boolean isShowLocal() {
        return showLocal;
    }

    public boolean isShowRemote() {
        return showRemote;
    }

    public boolean isShowTags() {
        return showTags;
    }

    public boolean isShowStashes() {
        return showStashes;
    }

    @NotNull
    public EventBus getEventBus() {
        return eventBus;
    }

    @NotNull
    public IgnoreFilter getIgnoreFilter() {
        return ignoreFilter;
    }
}
