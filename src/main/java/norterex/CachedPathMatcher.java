/*
 * Decides whether a repository path matches a ChangeChecker. It tries the two-argument check on
 * the path first, then the one-argument check on the path itself when it has no parent, or on its
 * parent otherwise. Only the most recent path and its answer are kept.
 */
package norterex;

import java.util.Objects;

class CachedPathMatcher {
   private final ChangeChecker checker;
   private RepoPath lastPath;
   private Boolean lastResult;

   public CachedPathMatcher(ChangeChecker checker) {
      this.checker = checker;
   }

   public boolean matches(RepoPath path) {
      // A single-entry cache, so alternating between two paths recomputes on every call.
      if (!Objects.equals(this.lastPath, path) || this.lastResult == null) {
         RepoPath parent = path.parent();
         boolean result = this.checker.matchesPath(path, true) || parent == null && this.checker.matchesPath(path) || parent != null && this.checker.matchesPath(parent);
         this.lastPath = path;
         this.lastResult = result;
      }

      return this.lastResult;
   }
}
