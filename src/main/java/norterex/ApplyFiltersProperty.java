package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether the diff shows index and commit content through the repository's smudge filters.
 */
class ApplyFiltersProperty extends @QPropDescB(key = "diff.applyFilters", def = true, needsRestart = false
   , desc = "Specifies whether the diff shows the content of the index and of commits through the configured smudge filters " +
      "(e.g. for Git LFS or encrypted files), as it would be checked out.") PropDescBase
{
}
