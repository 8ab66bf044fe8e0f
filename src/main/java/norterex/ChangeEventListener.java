package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told that something a view shows has changed; the set names the kinds of change.
 */
public interface ChangeEventListener
{
    void event(@NotNull Set types);
}
