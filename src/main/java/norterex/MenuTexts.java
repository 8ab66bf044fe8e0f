/*
 * Holds the fixed texts a change panel's menu handler can use for its block-apply entries, in two
 * sets: one for a diff of the working tree against the index, and one for a diff of the index
 * against HEAD.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Labels and descriptions of the block-apply entries of a change panel's popup menu when the
 * right side is the working tree (left side: the index) or the index (left side: HEAD).
 */
final class MenuTexts
{
    /**
     * Only static methods are offered, so no instance is made.
     */
    private MenuTexts()
    {
    }

    /**
     * In the working tree set, the left action undoes a block in the working tree and the right
     * action stages it; the apply-all pair does the same for the whole file.
     */
    @NotNull
    static String workingApplyLeftText()
    {
        return "Revert Block";
    }

    @NotNull
    static String workingApplyLeftDescription()
    {
        return "Replaces the selected block of the working tree file by the index version.";
    }

    @NotNull
    static String workingApplyRightText()
    {
        return "Stage Block";
    }

    @NotNull
    static String workingApplyRightDescription()
    {
        return "Adds the selected block of the working tree file to the index.";
    }

    @NotNull
    static String workingApplyAllLeftText()
    {
        return "Revert All";
    }

    @NotNull
    static String workingApplyAllLeftDescription()
    {
        return "Replaces the whole working tree file by the index version.";
    }

    @NotNull
    static String workingApplyAllRightText()
    {
        return "Stage All";
    }

    @NotNull
    static String workingApplyAllRightDescription()
    {
        return "Adds all changes of the working tree file to the index.";
    }

    @NotNull
    static String indexApplyLeftText()
    {
        return "Unstage Block";
    }

    @NotNull
    static String indexApplyLeftDescription()
    {
        return "Replaces the selected block of the index by the HEAD version.";
    }

    /**
     * Same label as workingApplyRightText, though here the block is already in the index.
     */
    @NotNull
    static String indexApplyRightText()
    {
        return "Stage Block";
    }

    @NotNull
    static String indexApplyRightDescription()
    {
        return "Keeps the selected block of the index staged.";
    }
}
