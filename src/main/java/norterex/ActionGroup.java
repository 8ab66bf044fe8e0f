package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Members whose actions are offered together, e.g. in the branches pane.
 */
public final class ActionGroup {
    private final List<Object> members = new ArrayList<>();

    void add(@NotNull Object member) {
        members.add(member);
    }

    @NotNull
    public List<Object> getMembers() {
        return Collections.unmodifiableList(members);
    }
}
