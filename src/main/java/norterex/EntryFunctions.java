package norterex;

import java.util.function.Function;

/**
 * Conversions of working tree status entries for the file lists of the log.
 */
final class EntryFunctions
{
    /** A status entry (a scanned file, see {@link WorkingTreeFile}) as a file list entry of the same repository and path. */
    static final Function<Object, FileEntry> PATH_OF = entry -> (WorkingTreeFile) entry;

    private EntryFunctions()
    {
    }
}
