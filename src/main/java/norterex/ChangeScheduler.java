package norterex;

/**
 * Stages or unstages the chosen blocks of a file shown in a diff preview, in the background.
 */
interface ChangeScheduler {

    /** Stages the blocks of the left (parent) side. */
    void showDiffAgainstParent(DiffPreviewLoader loader, Session stage);

    /** Unstages (or, in the index scope, stages) the blocks of the right side. */
    void showDiffAgainstWorkingCopy(DiffPreviewLoader loader, Session stage);
}
