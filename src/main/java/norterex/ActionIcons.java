/*
 * Supplies the icon names that menus and toolbars refer to actions by, each from a static method
 * returning a string literal that spells the method's own name, e.g. checkout() gives "checkout".
 * The class holds no state and needs no order of calls, and since Java interns string literals,
 * every call of one method returns the same String instance.
 */
package norterex;

/**
 * Icon names of the actions, as menus and toolbars refer to them.
 */
public final class ActionIcons {
    /**
     * Private, so the class is only a holder of static methods and is never instantiated.
     */
    private ActionIcons() {
    }

    public static String addBranch() {
        return "addBranch";
    }

    public static String addTag() {
        return "addTag";
    }

    public static String applyStash() {
        return "applyStash";
    }

    public static String assumeUnchangedFiles() {
        return "assumeUnchangedFiles";
    }

    public static String blame() {
        return "blame";
    }

    /**
     * Callers receive the literal, not the method name, so renaming a method keeps the icon name,
     * while editing a literal changes that name for every caller.
     */
    public static String checkout() {
        return "checkout";
    }

    public static String cherryPick() {
        return "cherryPick";
    }

    public static String commit() {
        return "commit";
    }

    public static String delete() {
        return "delete";
    }

    public static String discard() {
        return "discard";
    }

    public static String dropStash() {
        return "dropStash";
    }

    public static String edit() {
        return "edit";
    }

    /**
     * The git-flow names keep the gitFlow prefix in the string as well, e.g. gitFlowHotfixFinish()
     * gives "gitFlowHotfixFinish", not "hotfixFinish".
     */
    public static String gitFlowFeature() {
        return "gitFlowFeature";
    }

    public static String gitFlowFinish() {
        return "gitFlowFinish";
    }

    public static String gitFlowHotfix() {
        return "gitFlowHotfix";
    }

    public static String gitFlowHotfixFinish() {
        return "gitFlowHotfixFinish";
    }

    public static String gitFlowIntegrate() {
        return "gitFlowIntegrate";
    }

    public static String ignore() {
        return "ignore";
    }

    public static String ignoredFiles() {
        return "ignoredFiles";
    }

    public static String indexChanges() {
        return "indexChanges";
    }

    public static String indexEditor() {
        return "indexEditor";
    }

    public static String investigate() {
        return "investigate";
    }

    public static String log() {
        return "log";
    }

    public static String mainPerspective() {
        return "mainPerspective";
    }

    public static String merge() {
        return "merge";
    }

    public static String pull() {
        return "pull";
    }

    public static String push() {
        return "push";
    }

    public static String rebase() {
        return "rebase";
    }

    public static String refresh() {
        return "refresh";
    }

    public static String remove() {
        return "remove";
    }

    public static String renameSourceFiles() {
        return "renameSourceFiles";
    }

    public static String resolve() {
        return "resolve";
    }

    public static String revert() {
        return "revert";
    }

    public static String reviewPerspective() {
        return "reviewPerspective";
    }

    public static String separateIndex() {
        return "separateIndex";
    }

    public static String skippedFiles() {
        return "skippedFiles";
    }

    /**
     * Each method returns a name distinct from every other, so stage() and unstage() give the two
     * different names "stage" and "unstage".
     */
    public static String stage() {
        return "stage";
    }

    public static String stash() {
        return "stash";
    }

    public static String subdirectories() {
        return "subdirectories";
    }

    public static String submoduleFiles() {
        return "submoduleFiles";
    }

    public static String synchronize() {
        return "synchronize";
    }

    public static String unchangedFiles() {
        return "unchangedFiles";
    }

    public static String undoCommit() {
        return "undoCommit";
    }

    public static String unstage() {
        return "unstage";
    }

    /**
     * The methods are in alphabetical order of their names, and this one ends the list.
     */
    public static String unversionedFiles() {
        return "unversionedFiles";
    }
}
