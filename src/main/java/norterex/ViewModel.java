package norterex;

/**
 * A view of the pull requests of a hosting provider.
 */
public interface ViewModel {
}
