package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the diff a view shows first, before its own loads replace it; null for none.
 */
public interface ModelHolder
{
    @Nullable
    DiffModel getModel();
}
