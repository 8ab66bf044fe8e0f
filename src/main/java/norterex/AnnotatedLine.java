package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of an annotate table or line history: the revision the line is given to, its slot in the
 * annotation (null for the history's markers), its text, and the revision it was modified from
 * (null for a line that was added).
 */
public final class AnnotatedLine {
    @Nullable
    private final Revision revision;
    @Nullable
    private final Slot annotation;
    @NotNull
    private final String text;
    @Nullable
    private final Revision modification;

    public AnnotatedLine(@Nullable Revision revision, @Nullable Slot annotation, @NotNull String text, @Nullable Revision modification) {
        this.revision = revision;
        this.annotation = annotation;
        this.text = text;
        this.modification = modification;
    }

    @Nullable
    public Revision getRevision() {
        return revision;
    }

    @Nullable
    public Slot getAnnotation() {
        return annotation;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @Nullable
    public Revision getModification() {
        return modification;
    }
}
