package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the menus of the log's Files view take their actions from.
 */
interface FileMenuSource
{
    /** The registrar holding the window's actions, STAGE among them. */
    @NotNull
    ActionRegistrar getOwner();
}
