package norterex;

/**
 * The diff preview review items are shown in.
 */
public interface PreviewHost {
}
