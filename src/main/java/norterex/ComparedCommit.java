package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit a compare view has selected, for the diff view that follows it: the entry (the file
 * as the compare view lists it) and the file's version at the commit it is compared with.
 */
public record ComparedCommit(@NotNull Entry entry, @NotNull Version commitInfo) {
    @NotNull
    public Entry getEntry() {
        return entry;
    }

    @NotNull
    public Version getCommitInfo() {
        return commitInfo;
    }

    /** The file as the compare view lists it (read from the working tree). */
    public record Entry(@NotNull Labelled file) {
        @NotNull
        public Labelled getFile() {
            return file;
        }
    }

    /**
     * The file at the commit; the object id of the file in the working tree (null when it has
     * none) and the branch the commit was selected on (null for none).
     */
    public record Version(@NotNull Labelled file, @NotNull CommitId commitId, @Nullable String localOid, @Nullable RefName refName) {
        @NotNull
        public Labelled getFile() {
            return file;
        }

        @NotNull
        public CommitId getCommitId() {
            return commitId;
        }

        @Nullable
        public String getLocalOid() {
            return localOid;
        }

        @Nullable
        public RefName getRefName() {
            return refName;
        }
    }
}
