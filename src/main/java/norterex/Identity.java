/*
 * Holds a person as Git records them and converts to and from JGit's PersonIdent; every field is
 * final and set once by the constructor.
 */
package norterex;

import java.util.Date;
import java.util.TimeZone;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A person as Git records them (name, e-mail, time), with an optional alias to show instead of
 * the name.
 */
public final class Identity {
    private final String name;
    private final String email;
    @Nullable private final Date date;
    @Nullable private final TimeZone timeZone;
    @Nullable private final String alias;

    /**
     * Name and e-mail are required; date, zone and alias may be null.
     */
    public Identity(@NotNull String name, @NotNull String email, @Nullable Date date, @Nullable TimeZone timeZone, @Nullable String alias) {
        this.name = name;
        this.email = email;
        this.date = date;
        this.timeZone = timeZone;
        this.alias = alias;
    }

    @NotNull
    public static Identity fromPersonIdent(@NotNull PersonIdent ident) {
        // Takes the time and zone from the ident; the alias is always null, since a PersonIdent
        // carries none.
        return new Identity(ident.getName(), ident.getEmailAddress(), Date.from(ident.getWhenAsInstant()),
                            TimeZone.getTimeZone(ident.getZoneId()), null);
    }

    /** The JGit form; without a date it is stamped now. */
    @NotNull
    public PersonIdent toPersonIdent() {
        PersonIdent ident = new PersonIdent(name, email);
        // A stored date without a zone falls back to the JVM default zone; the alias never reaches
        // the ident.
        return date != null ? new PersonIdent(ident, date, timeZone != null ? timeZone : TimeZone.getDefault()) : ident;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getEmail() {
        return email;
    }

    /**
     * Returns the same e-mail field as getEmail.
     */
    @NotNull
    public String getEmailAddress() {
        return email;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    @Nullable
    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        // Shows the name, never the alias, as in "name <mail@host>"; the date is left out too.
        return name + " <" + email + ">";
    }
}
