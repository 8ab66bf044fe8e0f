/*
 * Declares the boolean setting log.files.detectRenames through its annotation: it defaults to
 * true, has log.detectRenames as an alternate key and needs no restart.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class DetectRenamesProperty extends @QPropDescB(key = "log.files.detectRenames", def = true, needsRestart = false
   , alternates = "log.detectRenames"
   , desc = "Specifies whether renames will be computer for the Git Log's *Files* view. In rare cases (large commits with many additions " +
      "and removals and large files), rename detection may slow down the *Files* view significantly.") PropDescBase
{
}
