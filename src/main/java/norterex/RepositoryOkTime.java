package norterex;

import java.util.Date;

/**
 * When the repository database was last found in order.
 */
public interface RepositoryOkTime {
    Date getLastOkTime();

    /** Records that the database is in order now. */
    void markOk();
}
