/*
 * Supplies the per-root settings that RevertDialog receives.
 */
package norterex;

public interface RevertContext
{
  RootSettings getContext();
}
