package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Working-tree state of a path with what differs from the index: EOL-only, type, mode and content.
 */
public final class ChangeFlags {
    private final StatusChange type;
    private final boolean eolChanged;
    private final boolean typeChanged;
    private final boolean modeChanged;
    private final boolean contentChanged;

    public ChangeFlags(@NotNull StatusChange type, boolean eolChanged, boolean typeChanged, boolean modeChanged, boolean contentChanged) {
        this.type = type;
        this.eolChanged = eolChanged;
        this.typeChanged = typeChanged;
        this.modeChanged = modeChanged;
        this.contentChanged = contentChanged;
    }

    @NotNull
    public StatusChange getType() {
        return type;
    }

    public boolean isEolChanged() {
        return eolChanged;
    }

    public boolean isTypeChanged() {
        return typeChanged;
    }

    public boolean isModeChanged() {
        return modeChanged;
    }

    /** For a path missing from the working tree: whether it is a directory. */
    public boolean isContentChanged() {
        return contentChanged;
    }

    @Override
    public String toString() {
        return type.name();
    }
}
