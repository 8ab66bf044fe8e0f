package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the title of a view, such as the text of the tab the view is shown in.
 */
@FunctionalInterface
public interface TitleSink {
    void setTitle(@NotNull String title);
}
