package norterex;

/**
 * How text views display file contents: the tab size in columns.
 */
public record DisplayOptions(int tabSize) {
    public int getTabSize() {
        return tabSize;
    }
}
