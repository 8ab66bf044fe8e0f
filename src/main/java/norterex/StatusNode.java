/*
 * A node in an in-memory tree of repository paths. It holds the index state and tree state of one
 * path and rolls change flags up from its children. Children live in a TreeMap ordered by
 * PathNames.compareNames. Distinct names that the comparator ranks equal share one key and are
 * stored together as a list; with assertions enabled, such names must agree ignoring case. finish
 * must run once, after all children are added. It derives kind, freezes the children into an
 * array, and computes clean and modified bottom-up. Lookups either require the exact name or
 * accept any name under the same key.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StatusNode implements NodeView {
   private static final StatusNode[] EMPTY_CHILDREN = new StatusNode[0];
   /**
    * Ordering for the children map; names that compare equal here end up sharing one key.
    */
   private static final Comparator NAME_ORDER = (first, second) -> {
      return PathNames.compareNames((String)first, (String)second);
   };
   private final RepoPath path;
   private final String name;
   private final StatusNode parent;
   // each value is either a single StatusNode or a List of StatusNodes sharing the same key
   private TreeMap children;
   /**
    * Counts every distinct child, each list member included, so it can exceed the number of map
    * keys. finish sizes childArray from it.
    */
   private int childCount;
   /**
    * Null until finish runs, and still null afterwards when the node has neither an index id nor a
    * tree id.
    */
   @Nullable
   private NodeKind kind;
   @Nullable
   private ObjectId indexId;
   @Nullable
   private FileMode indexFileMode;
   private boolean indexValid;
   private long indexLastModified;
   private long indexTime;
   private int indexFileSize;
   /**
    * Set by setIndexState. For a node with children, finish overwrites it with true only when the
    * node has a parent and every child is clean, so the root with children always ends up false.
    */
   private boolean clean;
   /**
    * Set by markModified, or by finish when any child is not clean; nothing here ever resets it.
    */
   private boolean modified;
   private int stage;
   @Nullable
   private ObjectId treeId;
   @Nullable
   private FileMode treeFileMode;
   private Modification modification;
   /**
    * Stays null until finish runs on a node that has children.
    */
   private StatusNode[] childArray;
   private boolean dirty;
   /**
    * Makes a second finish call fail its assertion.
    */
   private boolean finished;

   public StatusNode(@NotNull RepoPath path, @NotNull String name, @Nullable StatusNode parent) {
      if (path == null) {
         reportNull(0);
      }

      if (name == null) {
         reportNull(1);
      }

      this.modification = Modification.unchanged;

      // With assertions enabled, name must equal the last segment of path.
      Assertions.check(!StatusScanner.assertionsEnabled || path.name().equals(name));

      this.path = path;
      this.name = name;
      this.parent = parent;
   }

   @Override
   @Nullable
   public NodeKind getKind() {
      return this.kind;
   }

   @Override
   @Nullable
   public FileMode getTreeFileMode() {
      return this.treeFileMode;
   }

   @Override
   @Nullable
   public FileMode getIndexFileMode() {
      return this.indexFileMode;
   }

   @Override
   @Nullable
   public ObjectId getIndexId() {
      return this.indexId;
   }

   @Override
   @Nullable
   public ObjectId getTreeId() {
      return this.treeId;
   }

   @Override
   public int getStage() {
      return this.stage;
   }

   @Override
   public RepoPath getPath() {
      return this.path;
   }

   @Override
   public Modification getModification() {
      return this.modification;
   }

   @Override
   public boolean isIndexValid() {
      return this.indexValid;
   }

   @Override
   public long getIndexLastModified() {
      return this.indexLastModified;
   }

   @Override
   public long getIndexTime() {
      return this.indexTime;
   }

   @Override
   public int getIndexFileSize() {
      return this.indexFileSize;
   }

   @Override
   public boolean isClean() {
      return this.clean;
   }

   @Override
   public boolean isModified() {
      return this.modified;
   }

   @Override
   public int getChildCount() {
      return this.childCount;
   }

   @Override
   public StatusNode[] getChildren() {
      // A copy, so callers cannot reorder the node's own array. Before finish, or when there are
      // no children, the shared empty array is returned.
      return this.childArray != null ? Arrays.copyOf(this.childArray, this.childArray.length) : EMPTY_CHILDREN;
   }

   @Override
   public boolean isDirty() {
      return this.dirty;
   }

   @Override
   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   @Override
   public String toString() {
      return this.path + " treeId=" + this.treeId + ";treeFileMode=" + this.treeFileMode + ";indexId=" + this.indexId + ";indexFileMode=" + this.indexFileMode + ";modification=" + this.modification;
   }

   /**
    * Replaces all index fields at once. For a node with children, finish later recomputes clean.
    */
   void setIndexState(@Nullable ObjectId indexId, @Nullable FileMode indexFileMode, int stage, boolean indexValid, boolean clean, long indexLastModified, long indexTime, int indexFileSize) {
      this.indexFileMode = indexFileMode;
      this.indexId = indexId;
      this.stage = stage;
      this.indexValid = indexValid;
      this.clean = clean;
      this.indexLastModified = indexLastModified;
      this.indexTime = indexTime;
      this.indexFileSize = indexFileSize;
   }

   void setTreeState(@Nullable ObjectId treeId, @Nullable FileMode treeFileMode) {
      this.treeFileMode = treeFileMode;
      this.treeId = treeId;
   }

   public void setStage(int stage) {
      this.stage = stage;
   }

   public void setModification(Modification modification) {
      this.modification = modification;
   }

   public void markModified() {
      this.modified = true;
   }

   /**
    * With ignoreCase false, returns only the child whose name equals name exactly, even when other
    * names share its key. With ignoreCase true, returns the single child under the key; when
    * several share it, returns null if uniqueOnly is set, otherwise the first one added. Example:
    * if "Readme" then "README" share a key, findChild("readme", true, true) is null,
    * findChild("readme", true, false) is "Readme", and findChild("README", false, false) is
    * "README".
    */
   @Nullable
   public StatusNode findChild(@NotNull String name, boolean ignoreCase, boolean uniqueOnly) {
      if (name == null) {
         reportNull(3);
      }

      if (this.children == null) {
         return null;
      } else {
         Object value = this.children.get(name);
         if (value == null) {
            return null;
         } else if (value instanceof StatusNode) {
            StatusNode child = (StatusNode)value;
            if (ignoreCase) {
               Assertions.check(child.name.equalsIgnoreCase(name));
               return child;
            } else {
               return child.name.equals(name) ? child : null;
            }
         } else {
            List list = (List)value;
            if (ignoreCase) {
               // A list is only created when a second distinct name lands on the same key, so it
               // always holds at least two children.
               Assertions.check(list.size() >= 2);
               return uniqueOnly ? null : (StatusNode)list.get(0);
            } else {
               Iterator iterator = list.iterator();

               StatusNode child;
               do {
                  if (!iterator.hasNext()) {
                     return null;
                  }

                  child = (StatusNode)iterator.next();
               } while(!child.name.equals(name));

               return child;
            }
         }
      }
   }

   /**
    * With ignoreCase set, returns a read-only live view of the whole list for the key, which shows
    * later additions to it. Without it, returns at most one child, the one with the exact name, as
    * a singleton list.
    */
   @NotNull
   public List findChildren(String name, boolean ignoreCase) {
      if (this.children == null) {
         List result = Collections.emptyList();
         if (result == null) {
            reportNull(4);
         }

         return result;
      } else {
         Object value = this.children.get(name);
         if (value == null) {
            List result = Collections.emptyList();
            if (result == null) {
               reportNull(5);
            }

            return result;
         } else if (value instanceof StatusNode) {
            StatusNode child = (StatusNode)value;
            if (!ignoreCase && !child.name.equals(name)) {
               List result = Collections.emptyList();
               if (result == null) {
                  reportNull(6);
               }

               return result;
            } else {
               List result = Collections.singletonList(child);
               if (result == null) {
                  reportNull(7);
               }

               return result;
            }
         } else {
            List list = (List)value;
            if (ignoreCase) {
               List result = Collections.unmodifiableList(list);
               if (result == null) {
                  reportNull(8);
               }

               return result;
            } else {
               Iterator iterator = list.iterator();

               StatusNode child;
               do {
                  if (iterator.hasNext()) {
                     child = (StatusNode)iterator.next();
                  } else {
                     List result = Collections.emptyList();
                     if (result == null) {
                        reportNull(10);
                     }

                     return result;
                  }
               } while(!child.name.equals(name));

               List result = Collections.singletonList(child);
               if (result == null) {
                  reportNull(9);
               }

               return result;
            }
         }
      }
   }

   /**
    * Returns true when the child is added and childCount grows, false when a child with the same
    * name is already present. In that case the existing child is kept and the new one is not
    * stored. Example, assuming "a" and "A" share a key: adding "a" gives true and count 1; adding
    * "A" turns the value into the list [a, A] and count 2; adding "a" again gives false and leaves
    * the list unchanged.
    */
   public boolean addChild(StatusNode child) {
      Assertions.check(!StatusScanner.assertionsEnabled || this.path.isParentOf(child.path));
      if (this.children == null) {
         this.children = new TreeMap(NAME_ORDER);
      }

      // put always replaces the value, so the branches below put the previous value, or a list
      // holding it, back in place.
      Object previous = this.children.put(child.name, child);
      if (previous == null) {
         ++this.childCount;
         return true;
      } else {
         List list;
         if (previous instanceof Collection) {
            list = (List)previous;
         } else if (((StatusNode)previous).name.equals(child.name)) {
            // Same name: the original node goes back, and the duplicate is dropped without
            // counting it.
            this.children.put(child.name, previous);
            return false;
         } else {
            list = new ArrayList();
            list.add((StatusNode)previous);
         }

         // Re-put because the put above replaced the old value with the new child.
         this.children.put(child.name, list);
         Iterator iterator = list.iterator();

         StatusNode existing;
         do {
            if (!iterator.hasNext()) {
               list.add(child);
               ++this.childCount;
               return true;
            }

            existing = (StatusNode)iterator.next();
         } while(!existing.name.equals(child.name));

         // The name is already in the list; the list is back in the map and the child is not
         // added.
         return false;
      }
   }

   @Nullable
   public StatusNode getParent() {
      return this.parent;
   }

   /**
    * Recursive: finishes every descendant as well. kind uses the index file mode when an index id
    * exists, otherwise the tree file mode. GITLINK gives submodule and any other mode gives file.
    * For example, a null index id with a tree id of mode GITLINK yields submodule.
    */
   void finish() {
      Assertions.check(!this.finished);
      this.finished = true;
      if (this.indexId == null && this.treeId == null) {
         this.kind = null;
      } else {
         FileMode mode = this.indexId != null ? this.indexFileMode : this.treeFileMode;
         this.kind = mode == FileMode.GITLINK ? NodeKind.submodule : NodeKind.file;
      }

      // A leaf keeps the clean value that setIndexState gave it.
      if (this.childCount == 0) {
         Assertions.check(this.children == null);
      } else {
         // A child node starts clean and the root starts unclean. Each child that is not clean
         // then marks this node modified and not clean.
         this.clean = this.parent != null;
         this.childArray = new StatusNode[this.childCount];
         int index = 0;
         if (this.children != null) {
            // childArray is filled in key order, with the members of a shared key in the order
            // they were added.
            Iterator values = this.children.values().iterator();

            while(values.hasNext()) {
               Object value = values.next();
               Iterator listIterator;
               StatusNode child;
               if (value instanceof StatusNode) {
                  child = (StatusNode)value;
                  this.childArray[index++] = child;
                  // The child is finished before its flags are read, so its clean value already
                  // reflects its whole subtree.
                  child.finish();
                  this.modified |= !child.clean;
                  this.clean &= child.clean;
               } else {
                  // Any value other than a node or a list means the map is inconsistent.
                  if (!(value instanceof List)) {
                     throw new ConsistencyException();
                  }

                  listIterator = ((Iterable)value).iterator();

                  while(listIterator.hasNext()) {
                     child = (StatusNode)listIterator.next();
                     this.childArray[index++] = child;
                     child.finish();
                     this.modified |= !child.clean;
                     this.clean &= child.clean;
                  }
               }
            }
         }

         // childCount must equal the number of children actually stored.
         Assertions.check(index == this.childCount);
      }
   }

   /**
    * Indexes 0 and 1 are the constructor's arguments and 3 is findChild's name; these give an
    * IllegalArgumentException naming position 0 or 1. The return-value indexes give an
    * IllegalStateException whose message has no argument.
    */
   private static void reportNull(int index) {
      String format;
      switch (index) {
         case 2:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
            format = "@NotNull method must not return null";
            break;
         default:
            format = "Argument %s for @NotNull parameter must not be null";
      }

      byte argCount;
      switch (index) {
         case 2:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
            argCount = 0;
            break;
         default:
            argCount = 1;
            break;
      }

      Object[] args = new Object[argCount];
      switch (index) {
         case 1:
            args[0] = "1";
            break;
         case 2:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
            break;
         default:
            args[0] = "0";
            break;
      }

      String message = String.format(format, args);
      RuntimeException exception;
      switch (index) {
         case 2:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
            exception = new IllegalStateException(message);
            break;
         default:
            exception = new IllegalArgumentException(message);
            break;
      }

      throw exception;
   }
}
