/*
 * Declares the boolean property, false by default, whose value TopoFilter passes to the
 * topological graph builder to keep merge commits through which a matching commit is reachable.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;

import com.miratra.q.core.prop.QPropDescB;

/** Property descriptor defined by the annotation on its supertype. */
class TopoFilterProp
    extends @QPropDescB(
      key = "log.graph.topoFilter.alwaysIncludeContainingMerges",
      def = false,
      desc =
          "Set to `true` to always include (at least) those merge commits by which "
              + "a matching commit is reachable."
    ) PropDescBase {
  TopoFilterProp() {}
}
