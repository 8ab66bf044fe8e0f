package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hosts the program's top-level views; the window manager finds its windows in the content.
 */
public final class WindowHost {
    private final ViewContainer content = new ViewContainer();

    @NotNull
    public ViewContainer getContent() {
        return content;
    }
}
