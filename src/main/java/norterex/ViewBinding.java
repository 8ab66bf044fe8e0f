package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a view follows: it reports changes to its listeners and whether the view is enabled.
 */
public interface ViewBinding
{
    void addListener(@NotNull ContextListener listener);

    boolean isEnabled();
}
