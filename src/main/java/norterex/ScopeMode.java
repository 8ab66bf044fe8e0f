package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Three scopes; affectsWorkingTree is true for mixed and wt, and false for index or null.
 */
public enum ScopeMode
{
   mixed, wt, index;

   public static boolean affectsWorkingTree( @Nullable ScopeMode scopeMode )
   {
      return scopeMode == mixed || scopeMode == wt;
   }

}
