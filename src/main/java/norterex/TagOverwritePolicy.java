/*
 * Decides per tag whether to overwrite it. Null means no decision; constants cover no decision,
 * always and never.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TagOverwritePolicy {

    @Nullable
    Boolean shallOverwriteTag(@NotNull RefName tag);

    TagOverwritePolicy NEUTRAL = tag -> null;

    TagOverwritePolicy ALWAYS = tag -> true;

    TagOverwritePolicy NEVER = tag -> false;
}
