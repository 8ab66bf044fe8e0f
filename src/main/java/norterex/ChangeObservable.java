package norterex;

/**
 * Told when data it keeps an eye on changed, e.g. so that it is saved later.
 */
@FunctionalInterface
public interface ChangeObservable {
    void setChanged();
}
