package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A comment on a hosting server.
 */
public interface Comment {
    @NotNull
    String getText();

    @NotNull
    String getAuthor();

    @NotNull
    Date getDate();

    /** The repository on the server the comment belongs to. */
    @NotNull
    HostingRepository getRoot();
}
