package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The status of the selected repository: its changed files and its outgoing commits.
 */
public class StatusState {
    public static final StatusState EMPTY = new StatusState(Collections.emptyList(), Collections.emptyList());

    @NotNull
    private final List files;
    @NotNull
    private final List outgoing;

    public StatusState(@NotNull List files, @NotNull List outgoing) {
        this.files = Collections.unmodifiableList(files);
        this.outgoing = Collections.unmodifiableList(outgoing);
    }

    @NotNull
    public List getFiles() {
        return files;
    }

    @NotNull
    public List getOutgoing() {
        return outgoing;
    }
}
