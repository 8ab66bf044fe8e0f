package norterex;

/**
 * How a working-tree file differs from its index entry, as found by
 * {@link IndexStatusScanner#getModification}.
 */
final class ModifiedInfo {
    private final boolean modified;
    private final boolean contentModified;
    private final boolean eolModified;
    private final boolean modeModified;
    private final boolean typeModified;
    private final boolean equalHead;
    private final boolean inaccessible;

    private ModifiedInfo(boolean modified, boolean contentModified, boolean eolModified, boolean modeModified,
                         boolean typeModified, boolean equalHead, boolean inaccessible) {
        this.modified = modified;
        this.contentModified = contentModified;
        this.eolModified = eolModified;
        this.modeModified = modeModified;
        this.typeModified = typeModified;
        this.equalHead = equalHead;
        this.inaccessible = inaccessible;
    }

    static ModifiedInfo create(boolean modified, boolean contentModified, boolean eolModified, boolean modeModified,
                               boolean typeModified, boolean equalHead, boolean inaccessible) {
        return new ModifiedInfo(modified, contentModified, eolModified, modeModified, typeModified, equalHead, inaccessible);
    }

    /** The file differs from the index at all (stat data confirmed by content, or unreadable). */
    boolean isReplaced() {
        return modified;
    }

    /** The working tree matches HEAD again, so the staged change is undone there. */
    boolean isRemoved() {
        return equalHead;
    }

    /** Content differs, EOL-only differences left out when EOLs are inspected. */
    boolean isContentChanged() {
        return contentModified;
    }

    /** Only the line endings differ from the index blob. */
    boolean isSizeChanged() {
        return eolModified;
    }

    /** The file type differs, e.g. a symlink or directory in place of a file. */
    boolean isTimeChanged() {
        return typeModified;
    }

    boolean isModeChanged() {
        return modeModified;
    }

    boolean isInaccessible() {
        return inaccessible;
    }

    @Override
    public String toString() {
        return "modified=" + modified + ";content=" + contentModified + ";eol=" + eolModified + ";mode=" + modeModified
            + ";type=" + typeModified + ";equalHead=" + equalHead + ";inaccessible=" + inaccessible;
    }
}
