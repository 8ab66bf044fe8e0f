/*
 * Maps one whitespace flag to the JGit comparator that DiffModel.create falls back on when no
 * comparator is passed.
 */
package norterex;

import org.eclipse.jgit.diff.RawTextComparator;
import org.jetbrains.annotations.NotNull;

/**
 * How the diff preview compares lines.
 */
public final class DiffSettings {
    private final boolean ignoreWhitespace;

    public DiffSettings(boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }

    @NotNull
    public RawTextComparator getComparator() {
        // Ignoring all whitespace makes lines that differ only in spacing compare equal.
        return ignoreWhitespace ? RawTextComparator.WS_IGNORE_ALL : RawTextComparator.DEFAULT;
    }
}
