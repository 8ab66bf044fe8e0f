package norterex;

/**
 * Returning true marks the cache dirty and triggers listener refresh.
 */
interface CacheUpdate
{
  /**
   * @return whether entry was changed
   */
  boolean change(CachedDetails entry);
}
