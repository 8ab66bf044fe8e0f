package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key of a node of the blame graph (a version of the file) as {@link BlameDebugDump} names it.
 */
public interface NodeRef {
    /** The commit of the version. */
    @NotNull
    CommitId id();

    /** The commit of the version; its id prefix names the dump directory. */
    @NotNull
    default CommitId commitInfo() {
        return id();
    }
}
