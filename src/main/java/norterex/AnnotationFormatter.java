package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * How an annotate view names revisions: the text of the revision column and the title of a
 * revision (name, date, author and, when detailed, the first line of its message), for the
 * annotated file at repoPath.
 */
public class AnnotationFormatter {
    private final DateFormat dateFormat;
    private final boolean detailed;

    public AnnotationFormatter(@NotNull DateFormat dateFormat, boolean detailed, @NotNull RepoPath repoPath) {
        this.dateFormat = dateFormat;
        this.detailed = detailed;
    }

    @NotNull
    public String getRevisionText(@NotNull Revision revision) {
        return String.valueOf(revision.getKey());
    }

    @NotNull
    public String getRevisionTitle(@NotNull Revision revision) {
        String title = getRevisionText(revision) + "  " + dateFormat.format(revision.getDate()) + "  " + revision.getAuthor();
        return detailed ? title + "  " + PathUtils.getFirstLine(revision.getMessage()) : title;
    }
}
