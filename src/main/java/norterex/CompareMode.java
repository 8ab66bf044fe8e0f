package norterex;

/**
 * Which two states of a file the Changes view compares.
 */
public enum CompareMode {
    INDEX_HEAD("Index Changes"),
    WORKING_TREE_INDEX("Working Tree Changes");

    private final String title;

    CompareMode(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
