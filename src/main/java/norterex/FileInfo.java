/*
 * Holds one working-tree file's stat values in package-visible fields that package code assigns
 * directly, and serves them through the WorkTreeEntry getters; getContent pairs the current path
 * and existence with the attribute matcher and filters fixed at construction.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mutable stat data of one working-tree file, refilled by the scanner for every entry. Content
 * and attributes are looked up through the scan's attribute matcher and clean filters.
 */
public final class FileInfo implements WorkTreeEntry {
    private final AttributeMatcher attributeMatcher;
    private final CommandFilters filters;

    /**
     * These fields are package-private and non-final so one object can be refilled for entry after
     * entry; each getter returns whatever was last assigned.
     */
    boolean exists;
    @Nullable Path path;
    @Nullable RepoPath repoPath;
    long lastModified;
    long size;
    @Nullable String linkTarget;
    FileType type;
    boolean executable;
    long changeTime;

    public FileInfo(@Nullable AttributeMatcher attributeMatcher, @Nullable CommandFilters filters) {
        this.attributeMatcher = attributeMatcher;
        this.filters = filters;
    }

    @Override
    @Nullable
    public Path getPath() {
        return path;
    }

    @Override
    @NotNull
    public FileType getType() {
        return type;
    }

    @Override
    public boolean exists() {
        return exists;
    }

    @Override
    public boolean isExecutable() {
        return executable;
    }

    @Override
    @Nullable
    public String getLinkTarget() {
        return linkTarget;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public long getCreationTime() {
        // The creation time reported here is the changeTime field.
        return changeTime;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    @NotNull
    public ContentInfo getContent() {
        // A new ContentInfo is built on every call from the field values at that moment, so call
        // this only after the fields for the current entry are set.
        return new ContentInfo(path, repoPath, exists, attributeMatcher, filters);
    }
}
