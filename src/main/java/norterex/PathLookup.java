/*
 * Gathers the StatusNodes that a path lookup reaches and answers child queries over them. The
 * first node added is the primary one. Adding a second node starts a set of every added node, and
 * sortMatches turns that set into a path-ordered list. When the list exists, every query runs over
 * the children of all listed nodes; otherwise it runs over the primary node's children only.
 * Queries skip children whose kind is null. setRoot clears everything so one instance can serve
 * successive lookups.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PathLookup {
   /**
    * Shared result of getNodeArray when no node was added.
    */
   private static final StatusNode[] EMPTY_NODES = new StatusNode[0];
   private RepoPath root;
   /**
    * The primary node: the first one added, replaced by each later node added as preferred.
    */
   @Nullable
   private StatusNode node;
   /**
    * Created on the second addNode call and seeded with the primary node, so it holds every added
    * node, with duplicates collapsed.
    */
   @Nullable
   private Set nodeSet;
   /**
    * Stays null until sortMatches runs with a nodeSet. Once present, it switches every query from
    * the primary node to all matches.
    */
   @Nullable
   private List matches;
   /**
    * Built lazily by getNodeArray and reused until setRoot clears it.
    */
   @Nullable
   private NodeView[] nodeArray;

   public void setRoot(@NotNull RepoPath root) {
      if (root == null) {
         reportNull(0);
      }

      // Clears all results so nothing from a previous lookup leaks into the next one.
      this.root = root;
      this.node = null;
      this.nodeSet = null;
      this.matches = null;
      this.nodeArray = null;
   }

   @NotNull
   public RepoPath getRoot() {
      RepoPath root = this.root;
      if (root == null) {
         reportNull(1);
      }

      return root;
   }

   @Nullable
   public NodeView getVisibleNode(boolean includeMissing) {
      if (this.node == null) {
         return null;
      } else {
         // A node with neither an index id nor a tree id is hidden unless includeMissing is set.
         // An example is a node that exists only because StatusTree created it as an ancestor of a
         // deeper path.
         return !includeMissing && this.node.getIndexId() == null && this.node.getTreeId() == null ? null : this.node;
      }
   }

   @Nullable
   public NodeView findUnique(String name, boolean ignoreCase) {
      if (this.node == null) {
         return null;
      } else {
         StatusNode child;
         // Single-node case: with uniqueOnly set, findChild returns null when several names share
         // the key under a case-insensitive search.
         if (this.matches == null) {
            child = this.node.findChild(name, ignoreCase, true);
            return child != null && child.getKind() != null ? child : null;
         } else {
            // Multi-node case: the result is unique only if exactly one usable child exists across
            // all matches. For example, two matched directories that each hold "a.txt" give two
            // results, so the method returns null.
            List found = this.findAll(name, ignoreCase);
            if (found.size() != 1) {
               return null;
            } else {
               NodeView view = (NodeView)found.get(0);
               if (view != null && view.getKind() != null) {
                  return view;
               } else {
                  return null;
               }
            }
         }
      }
   }

   /**
    * Returns an immutable empty list when there is no primary node or no child of that name.
    * Otherwise it returns a new ArrayList holding only children whose kind is non-null.
    */
   @NotNull
   public List findAll(String name, boolean ignoreCase) {
      if (this.node == null) {
         List empty = Collections.emptyList();
         if (empty == null) {
            reportNull(2);
         }

         return empty;
      } else if (this.matches == null) {
         if (this.node.findChildren(name, ignoreCase).isEmpty()) {
            List empty = Collections.emptyList();
            if (empty == null) {
               reportNull(3);
            }

            return empty;
         } else {
            ArrayList result = new ArrayList();
            Iterator iterator = this.node.findChildren(name, ignoreCase).iterator();

            while(iterator.hasNext()) {
               StatusNode child = (StatusNode)iterator.next();
               if (child.getKind() != null) {
                  result.add(child);
               }
            }

            if (result == null) {
               reportNull(4);
            }

            return result;
         }
      } else {
         // Results are grouped by match, in sorted path order, and within each match keep
         // findChildren's order.
         ArrayList result = new ArrayList();
         Iterator matchIterator = this.matches.iterator();

         while(matchIterator.hasNext()) {
            StatusNode match = (StatusNode)matchIterator.next();
            Iterator childIterator = match.findChildren(name, ignoreCase).iterator();

            while(childIterator.hasNext()) {
               StatusNode child = (StatusNode)childIterator.next();
               if (child.getKind() != null) {
                  result.add(child);
               }
            }
         }

         if (result == null) {
            reportNull(5);
         }

         return result;
      }
   }

   @Nullable
   public List getMatches() {
      // Hands out a copy so callers cannot change the stored list. Returns null if sortMatches has
      // not built one.
      return this.matches != null ? new ArrayList(this.matches) : null;
   }

   /**
    * On the first call the preferred flag has no effect, since there is no primary node yet.
    */
   public void addNode(StatusNode node, boolean preferred) {
      if (this.node == null) {
         this.node = node;
      } else {
         if (this.nodeSet == null) {
            this.nodeSet = new HashSet();
            this.nodeSet.add(this.node);
         }

         this.nodeSet.add(node);
         // A non-preferred node never displaces the primary one, so the last preferred node added
         // wins.
         if (preferred) {
            this.node = node;
         }
      }

   }

   /**
    * The array is cached until setRoot, so call this only after sortMatches. In the single-node
    * case it is the copy that getChildren returns.
    */
   public NodeView[] getNodeArray() {
      if (this.nodeArray != null) {
         return this.nodeArray;
      } else {
         if (this.node != null && this.matches == null) {
            this.nodeArray = this.node.getChildren();
         } else if (this.matches != null) {
            ArrayList children = new ArrayList();
            Iterator iterator = this.matches.iterator();

            while(iterator.hasNext()) {
               StatusNode match = (StatusNode)iterator.next();
               children.addAll(Arrays.asList(match.getChildren()));
            }

            this.nodeArray = (NodeView[])((List)Assertions.check(children)).toArray(new NodeView[children.size()]);
         } else {
            this.nodeArray = EMPTY_NODES;
         }

         return this.nodeArray;
      }
   }

   /**
    * Call after the last addNode and before any query. If addNode ran only once, nodeSet is null
    * and matches stays null. Nodes are ordered by PathOrder.COMPARATOR applied to their paths.
    */
   void sortMatches() {
      if (this.nodeSet != null) {
         this.matches = ListUtil.sorted(this.nodeSet, (Comparator<StatusNode>)(first, second) -> {
            return PathOrder.COMPARATOR.compare(first.getPath(), second.getPath());
         });
      }

   }

   /**
    * Index 0 is setRoot's argument and gives an IllegalArgumentException. Indexes 1 to 5 are null
    * return values and give an IllegalStateException whose message has no argument.
    */
   private static void reportNull(int index) {
      String format;
      switch (index) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            format = "@NotNull method must not return null";
            break;
         default:
            format = "Argument %s for @NotNull parameter must not be null";
      }

      byte argCount;
      switch (index) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            argCount = 0;
            break;
         default:
            argCount = 1;
            break;
      }

      Object[] args = new Object[argCount];
      switch (index) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            break;
         default:
            args[0] = "0";
            break;
      }

      String message = String.format(format, args);
      RuntimeException exception;
      switch (index) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            exception = new IllegalStateException(message);
            break;
         default:
            exception = new IllegalArgumentException(message);
            break;
      }

      throw exception;
   }
}
