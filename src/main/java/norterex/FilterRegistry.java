package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The file filter in force for working tree listings. No filter is registered in this build, so
 * every file passes.
 */
final class FilterRegistry
{
    private static final FileFilter ALL = (path, head, isDirectory) -> true;

    private FilterRegistry()
    {
    }

    @NotNull
    static FileFilter getCurrent()
    {
        return ALL;
    }
}
