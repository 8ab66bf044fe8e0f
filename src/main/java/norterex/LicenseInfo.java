package norterex;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A verified licence (or {@link #NONE}): holder, e-mail, kind ("professional" or
 * "non-commercial") and the day it ends (null: never).
 */
public final class LicenseInfo {
    public static final LicenseInfo NONE = new LicenseInfo(null, null, null, null);

    private final String name;
    private final String email;
    private final String kind;
    private final Date endDate;

    LicenseInfo(@Nullable String name, @Nullable String email, @Nullable String kind, @Nullable Date endDate) {
        this.name = name;
        this.email = email;
        this.kind = kind;
        this.endDate = endDate;
    }

    public boolean isLicensed() {
        return kind != null;
    }

    public boolean isProfessional() {
        return "professional".equals(kind);
    }

    public boolean isFreeLicense() {
        return "non-commercial".equals(kind);
    }

    /** An evaluation licence: the program is tried until its end date. */
    public boolean isEvaluation() {
        return "evaluation".equals(kind);
    }

    /**
     * Anything short of a professional licence (none, evaluation, non-commercial) is restricted:
     * its features need a tier that covers them.
     */
    public boolean isRestricted() {
        return !isProfessional();
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /**
     * A non-commercial licence is for the addresses it names (comma-separated in its e-mail).
     */
    public boolean hasEmailRestriction() {
        return isFreeLicense() && email != null;
    }

    @NotNull
    public List<String> getEmails() {
        return email == null ? List.of() : Arrays.stream(email.split(",")).map(String::trim).filter(e -> !e.isEmpty()).toList();
    }

    @Nullable
    public Date getEndDate() {
        return endDate;
    }

    @NotNull
    @Override
    public String toString() {
        return isLicensed() ? kind + " licence of " + name + " <" + email + ">" : "no licence";
    }
}
