package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A folder of the repository list. It remembers whether its node is expanded, so a reload of the
 * tree can expand it again.
 */
public final class RepositoryFolder implements RepositoryItem {
    @NotNull
    private final String name;
    private boolean expanded;

    public RepositoryFolder(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public String toString() {
        return name;
    }
}
