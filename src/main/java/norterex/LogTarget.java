/*
 * Names what a log window shows the history of. The only constant, REPOSITORY, has the display
 * name "Repository", and isRepository tests for it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a log window shows the history of.
 */
public enum LogTarget {
    REPOSITORY("Repository");

    private final String displayName;

    LogTarget(@NotNull String displayName) {
        this.displayName = displayName;
    }

    public boolean isRepository() {
        return this == REPOSITORY;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }
}
