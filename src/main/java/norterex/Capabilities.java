package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a hosting provider supports, e.g. comments on commits and pull request threads.
 */
public final class Capabilities {
    private final List<CapabilityFlags> flags;

    public Capabilities(@NotNull CapabilityFlags... flags) {
        this.flags = List.of(flags);
    }

    public boolean supports(@NotNull CapabilityFlags flag) {
        return flags.contains(flag);
    }
}
