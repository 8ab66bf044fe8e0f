package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The event log of a repository model: its entries can be looked up by key name.
 */
public interface EventLog extends ResourceHolder {

    /** The entries logged under the key name. */
    @NotNull
    Collection find(@NotNull String keyName);
}
