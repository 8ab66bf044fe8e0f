package norterex;

/**
 * What a commit note (message) is for: for the commit message panel, the changes a commit of the
 * selected repository would take, without which the panel offers neither Commit nor Amend; a log
 * row is one for its commit.
 */
@FunctionalInterface
public interface NotesFilter {

    /** True when there is nothing the note is for. */
    boolean isEmpty();
}
