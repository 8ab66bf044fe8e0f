package norterex;

/**
 * The model behind a repository window's change list, as the window's context hands it out.
 */
public interface ChangeListModel {
}
