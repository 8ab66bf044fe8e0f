package norterex;

/**
 * A view of the window host, asked by isView whether a view is itself.
 */
public interface View {
}
