package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A revision of an annotated file as the annotate view lists it: its key (the commit id), author,
 * date and message.
 */
public interface Revision {

    @NotNull
    Object getKey();

    @NotNull
    String getAuthor();

    @NotNull
    Date getDate();

    @NotNull
    String getMessage();
}
