package norterex;

/**
 * The phases of a blame generation reported to a {@link BlameProgress}: the log of the file's
 * history is being built or done, then the chains of merged branches are being diffed or done.
 */
public enum BlamePhase {
    mainBuilding,
    mainFinished,
    mergesBuilding,
    mergesFinished
}
