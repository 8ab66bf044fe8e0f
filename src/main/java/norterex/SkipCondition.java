package norterex;

/**
 * Condition under which a {@link ReloadTask} skips its reload.
 */
public interface SkipCondition
{
    boolean isSatisfied();
}
