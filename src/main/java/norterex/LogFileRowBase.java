/*
 * Base for the Files view rows, each holding one repository file's path and an optional git
 * environment, both fixed at construction and exposed through FileEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the rows the log's Files view loads: a file of one repository.
 */
abstract class LogFileRowBase implements FileEntry
{
    /**
     * May be null; getEnvironment returns it as is, so callers must handle a row without an
     * environment.
     */
    @Nullable
    private final GitEnvironment environment;
    @NotNull
    private final RepoPath path;

    LogFileRowBase(@Nullable GitEnvironment environment, @NotNull RepoPath path)
    {
        this.environment = environment;
        this.path = path;
    }

    @Override
    @NotNull
    public RepoPath getPath()
    {
        return path;
    }

    @Override
    @Nullable
    public GitEnvironment getEnvironment()
    {
        return environment;
    }

    /**
     * Prints the row as its repository path text, so a row reads the same as its file path.
     */
    @Override
    public String toString()
    {
        return path.toString();
    }
}
