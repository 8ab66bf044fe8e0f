package norterex;

/**
 * The selected entries of a repository window, seen as a list model.
 */
public interface ListModelView {
}
