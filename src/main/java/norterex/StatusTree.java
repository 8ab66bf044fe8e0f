/*
 * Builds a StatusNode tree rooted at the empty path, creating missing ancestor nodes on demand,
 * and walks it. resolveNode skips the walk from the root when its parentPath equals the cached
 * parent from earlier resolves. visitPath follows a path segment by segment, optionally ignoring
 * case, and branches into every candidate child where a segment is ambiguous. It passes each node
 * it reaches to a PathLookup, marked preferred only if every segment matched by exact name. finish
 * must run once, after all nodes are created.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StatusTree {
   private final StatusNode root;
   private final PathWalker walker;
   /**
    * Parent of the node most recently resolved by walking from the root; the fast path in
    * resolveNode reuses it without changing it.
    */
   @Nullable
   private StatusNode lastNode;

   public StatusTree() {
      this.root = new StatusNode(RepoPath.ROOT, "", null);
      this.walker = RepoPath.walker();
   }

   @NotNull
   public StatusNode resolveNode(@NotNull RepoPath path, @NotNull RepoPath parentPath, @NotNull String name) {
      if (path == null) {
         reportNull(0);
      }

      if (parentPath == null) {
         reportNull(1);
      }

      if (name == null) {
         reportNull(2);
      }

      // With assertions enabled, parentPath must be the parent of path, and name its last segment.
      Assertions.check(!StatusScanner.assertionsEnabled || parentPath.isParentOf(path));

      Assertions.check(!StatusScanner.assertionsEnabled || RepoPath.childOf(parentPath, name).equals(path));

      StatusNode node;
      // Fast path. For example, resolving a/b/x caches the node a/b; resolving a/b/y next only
      // searches a/b for "y" instead of walking from the root.
      if (this.lastNode != null && this.lastNode.getPath().equals(parentPath)) {
         // Matches the exact name only, so a sibling whose name differs only in case never stands
         // in for it.
         node = this.lastNode.findChild(name, false, false);
         if (node == null) {
            node = new StatusNode(path, name, this.lastNode);
            this.lastNode.addChild(node);
         }

         if (node == null) {
            reportNull(3);
         }

         return node;
      } else {
         // Slow path: creates each missing ancestor and caches the new node's parent for later
         // calls.
         node = getOrCreateNode(path, this.root);
         this.lastNode = node.getParent();
         if (node == null) {
            reportNull(4);
         }

         return node;
      }
   }

   @NotNull
   public StatusNode resolvePath(@NotNull RepoPath path) {
      if (path == null) {
         reportNull(5);
      }

      // Always walks from the root, and also refreshes the cached parent.
      StatusNode node = getOrCreateNode(path, this.root);
      this.lastNode = node.getParent();
      if (node == null) {
         reportNull(6);
      }

      return node;
   }

   public void visitPath(@NotNull RepoPath path, boolean ignoreCase, PathLookup lookup) {
      if (path == null) {
         reportNull(7);
      }

      // The root path reaches the root directly, which counts as an exact match.
      if (path.isRoot()) {
         lookup.addNode(this.root, true);
      } else {
         this.walker.reset(path);
         this.visit(this.walker, ignoreCase, 0, this.root, lookup, true);
      }
   }

   /**
    * Finishes the whole tree recursively; call once, after the last node is added.
    */
   public void finish() {
      this.root.finish();
   }

   public void visitAll(NodeVisitor visitor) {
      this.visitNode(this.root, visitor);
   }

   /**
    * Depth-first and pre-order: a node is processed before its children, which come in childArray
    * order. Before finish, getChildren is empty, so only the root is visited.
    */
   private void visitNode(StatusNode node, NodeVisitor visitor) {
      visitor.process(node);
      StatusNode[] children = node.getChildren();
      StatusNode[] array = children;
      int length = children.length;

      for(int i = 0; i < length; ++i) {
         StatusNode child = array[i];
         this.visitNode(child, visitor);
      }

   }

   /**
    * exact stays true only while every segment so far matched a child by its exact name.
    */
   private void visit(@NotNull PathWalker walker, boolean ignoreCase, int depth, StatusNode node, PathLookup lookup, boolean exact) {
      if (walker == null) {
         reportNull(8);
      }

      // All segments are consumed, so this node is a result.
      if (depth == walker.length()) {
         lookup.addNode(node, exact);
      } else {
         String segment = walker.segment(depth);
         StatusNode exactChild = node.findChild(segment, false, false);
         StatusNode uniqueChild = node.findChild(segment, ignoreCase, true);
         // A unique candidate continues down a single branch. If that candidate was found only by
         // ignoring case, the match stops being exact.
         if (uniqueChild != null) {
            if (exactChild != null) {
               Assertions.check(exactChild == uniqueChild);
               this.visit(walker, ignoreCase, depth + 1, exactChild, lookup, exact);
            } else {
               this.visit(walker, ignoreCase, depth + 1, uniqueChild, lookup, false);
            }
         } else {
            // Ambiguous or missing segment: recurses into every candidate, and only the exact-name
            // child keeps exact. With ignoreCase false and no exact child, findChildren returns
            // nothing, so this branch adds no node to the lookup.
            for (StatusNode child : (List<StatusNode>) node.findChildren(segment, ignoreCase)) {
               this.visit(walker, ignoreCase, depth + 1, child, lookup, exact && child == exactChild);
            }
         }

      }
   }

   /**
    * Resolves the parent path first, down to the root, then finds or creates each segment top-down
    * by exact name. Every node it creates is linked to its parent through addChild.
    */
   @NotNull
   private static StatusNode getOrCreateNode(@NotNull RepoPath path, @NotNull StatusNode root) {
      if (path == null) {
         reportNull(9);
      }

      if (root == null) {
         reportNull(10);
      }

      if (path.isRoot()) {
         if (root == null) {
            reportNull(11);
         }

         return root;
      } else {
         StatusNode parent = getOrCreateNode(path.parentPath(), root);
         StatusNode node = parent.findChild(path.name(), false, false);
         if (node == null) {
            node = new StatusNode(path, path.name(), parent);
            parent.addChild(node);
         }

         if (node == null) {
            reportNull(12);
         }

         return node;
      }
   }

   /**
    * Argument indexes give an IllegalArgumentException naming their position; index 10 is
    * getOrCreateNode's second parameter and is reported as 1. Return indexes 3, 4, 6, 11 and 12
    * give an IllegalStateException whose message has no argument.
    */
   private static void reportNull(int index) {
      String format;
      switch (index) {
         case 3:
         case 4:
         case 6:
         case 11:
         case 12:
            format = "@NotNull method must not return null";
            break;
         default:
            format = "Argument %s for @NotNull parameter must not be null";
      }

      byte argCount;
      switch (index) {
         case 3:
         case 4:
         case 6:
         case 11:
         case 12:
            argCount = 0;
            break;
         default:
            argCount = 1;
            break;
      }

      Object[] args = new Object[argCount];
      switch (index) {
         case 1:
         case 10:
            args[0] = "1";
            break;
         case 2:
            args[0] = "2";
            break;
         case 3:
         case 4:
         case 6:
         case 11:
         case 12:
            break;
         default:
            args[0] = "0";
            break;
      }

      String message = String.format(format, args);
      RuntimeException exception;
      switch (index) {
         case 3:
         case 4:
         case 6:
         case 11:
         case 12:
            exception = new IllegalStateException(message);
            break;
         default:
            exception = new IllegalArgumentException(message);
            break;
      }

      throw exception;
   }
}
