package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Conversions of working tree status entries for the file lists of the log.
 */
final class EntryFunctions
{
    /** A status entry (a focus file) as a file list entry of the same repository and path. */
    static final Function<Object, FileEntry> PATH_OF = entry -> new StatusEntry(((FocusFile) entry).getRepository(), ((FocusFile) entry).getPath());

    private EntryFunctions()
    {
    }

    /** A file of the working tree status. */
    private static final class StatusEntry extends LogFileRowBase
    {
        StatusEntry(@Nullable GitEnvironment environment, @NotNull RepoPath path)
        {
            super(environment, path);
        }
    }
}
