/*
 * Declares the boolean setting log.files.includeUnchanged through its annotation: it defaults to
 * true, needs no restart and has no alternate key.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class IncludeUnchangedProperty extends @QPropDescB(key = "log.files.includeUnchanged", def = true, needsRestart = false
   , desc = "Specifies whether unchanged files will be loaded for the Git Log's *Files* view. " +
   "For huge repositories with many files, loading unchanged files into memory may slow down the *Files* view.") PropDescBase
{
}
