/*
 * Chooses which parents of a merge the log walker follows; a single-parent commit always has its
 * first parent considered. toString returns each constant's label.
 */
package norterex;

public enum ParentMode {
    PRIMARY_PARENT_ONLY("primaryParentOnly"),
    UNCHANGED_PARENT_ONLY("unchangedParentOnly"),
    UNCHANGED_AND_PRIMARY_PARENT("unchangedAndPrimaryParent"),
    UNCHANGED_AND_PRIMARY_PARENT_EXCEPT_FOR_ADDITION_IN_MERGE("unchangedAndPrimaryParentException"),
    ALL_PARENTS("allParents");

    private final String label;

    private ParentMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
