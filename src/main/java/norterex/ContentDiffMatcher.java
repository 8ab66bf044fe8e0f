/*
 * Searches the lines touched by a diff for a pattern: instead of writing formatted output,
 * formatEdits checks the old and new line ranges of each edit and ORs the result into the caller's
 * shared one-element flag.
 */
package norterex;

import java.io.Writer;
import java.util.Map;

class ContentDiffMatcher extends TextDiffFormatter {

  final boolean[] matchFound;
  final FileMatcher pattern;

  ContentDiffMatcher(Map map, boolean[] matchFound, FileMatcher pattern) {
    super(map);
    this.matchFound = matchFound;
    this.pattern = pattern;
  }

  @Override
  protected void formatEdits(
      DiffEdit[] edits, TextData oldText, TextData newText, String name, Writer writer) {
    for (DiffEdit edit : edits) {
      matchFound[0] |=
          TopoFilter.matchesLineRange(oldText, edit.getBeginA(), edit.getEndA(), pattern);
      matchFound[0] |=
          TopoFilter.matchesLineRange(newText, edit.getBeginB(), edit.getEndB(), pattern);
    }
  }
}
