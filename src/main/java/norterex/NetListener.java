package norterex;

/**
 * Told about the network access a cache load may need (objects missing locally). Callers that
 * don't care pass {@link #NONE}, the usual callers {@link #DEFAULT}.
 */
public interface NetListener {
    NetListener NONE = new NetListener() {
    };
    NetListener DEFAULT = NONE;
}
