/*
 * Pairs a repository, which may be null, with a path, and compares two instances by both.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A focus file given by its repository and path; equal when both are.
 */
final class FocusFileImpl implements FocusFile
{
    @Nullable
    private final GitEnvironment repository;
    @NotNull
    private final RepoPath path;

    FocusFileImpl(@Nullable GitEnvironment repository, @NotNull RepoPath path)
    {
        this.repository = repository;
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
    public GitEnvironment getRepository()
    {
        return repository;
    }

    @Override
    public boolean equals(Object o)
    {
        // Only FocusFileImpl instances compare equal, so another FocusFile with the same
        // repository and path does not.
        if (!(o instanceof FocusFileImpl))
        {
            return false;
        }
        final FocusFileImpl other = (FocusFileImpl) o;
        // Objects.equals lets two focus files without a repository match each other, but never one
        // that has a repository.
        return Objects.equals(repository, other.repository) && path.equals(other.path);
    }

    @Override
    public int hashCode()
    {
        // Hashing the path alone agrees with equals, since equal focus files always share a path.
        return path.hashCode();
    }

    @Override
    public String toString()
    {
        return path.toString();
    }
}
