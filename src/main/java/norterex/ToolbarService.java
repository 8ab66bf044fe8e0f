package norterex;

/**
 * The toolbars of the repository windows, as the context's services provide them.
 */
public interface ToolbarService {
}
