package norterex;

/**
 * An item the diff preview shows beside a file's lines.
 */
public interface Previewable {
}
