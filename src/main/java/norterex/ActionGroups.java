package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds members to an {@link ActionGroup}.
 */
public final class ActionGroups {
    private ActionGroups() {
    }

    public static void add(@NotNull ActionGroup group, @NotNull Object member) {
        group.add(member);
    }
}
