/*
 * Declares the setting, false by default, that lets cherry-pick be offered for a dragged commit
 * even when a move action applies.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class OfferAdvancedOperationsOption extends com.miratra.q.core.prop.@QPropDescB(key = "log.dragAndDrop.offerAdvancedOperationsForDropsOntoAncestors", def = false, needsRestart = false, desc = "If `true`, advanced operations (like Rebase) will be offered even when dragging commits(s) onto ancestors.") PropDescBase {
}
