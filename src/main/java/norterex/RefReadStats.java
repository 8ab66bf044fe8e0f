package norterex;

/**
 * Timing of one reading of a repository's refs: milliseconds spent on local and on remote refs,
 * how many refs were read and in how many batches.
 */
public interface RefReadStats {

    long getLocalTime();

    long getRemoteTime();

    long getRefCount();

    long getBatchCount();
}
