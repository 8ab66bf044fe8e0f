/*
 * Remembers the last time the repository was marked OK, loading it from the settings node at
 * construction; markOk stamps the current time and writes it back at once.
 */
package norterex;

import java.util.Date;

public final class LastOkTimeTracker implements RepositoryOkTime {
    private final ConfigNode settings;

    private Date lastOkTime;

    public LastOkTimeTracker(ConfigNode s) {
        this.settings = s;

        this.lastOkTime = SettingsUtil.getDate("lastKnownTimeWhereRepositoryWasOK", s);
    }

    @Override
    public Date getLastOkTime() {
        return this.lastOkTime;
    }

    @Override
    public void markOk() {
        this.lastOkTime = new Date();
        SettingsUtil.putDate("lastKnownTimeWhereRepositoryWasOK", this.lastOkTime, this.settings);
    }
}
