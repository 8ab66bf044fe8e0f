/*
 * Reads the licence file, verifies it and caches its bytes, parsed licence and status until told
 * to read again. Readers load lazily through the loaded flag; setSettingsDir and store clear that
 * flag, so the next read re-verifies the current file. Reads use the defaults directory until
 * setSettingsDir is called, and store writes into the settings directory, so it needs
 * setSettingsDir first. The synchronized methods share the cache.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The licence file "license" in the settings directory. A licence is a properties text (name,
 * email, type, expires as yyyy-MM-dd) with a "signature" entry: SHA256withRSA over the other
 * entries' lines, made by the vendor. It is checked with the vendor's public key, the resource
 * norterex/license-signing.pub; without that key no licence verifies.
 */
public final class LicenseSource implements LicenseStore, SettingsMigrator {
    /**
     * An absolute classpath path, resolved against the class loader of this class.
     */
    private static final String KEY_RESOURCE = "/norterex/license-signing.pub";
    /**
     * Matched against the lower-cased, trimmed part after the last '@'.
     */
    private static final Set<String> FREE_MAIL_DOMAINS = Set.of("gmail.com", "googlemail.com", "outlook.com", "hotmail.com", "live.com", "yahoo.com", "icloud.com", "me.com", "gmx.de", "gmx.net", "web.de", "mail.ru", "yandex.ru", "proton.me", "protonmail.com", "aol.com");

    /**
     * Where the licence is read from while no settings directory is set.
     */
    private final Path defaultsDir;
    private Path settingsDir;
    private byte[] data;
    private LicenseInfo info = LicenseInfo.NONE;
    private LicenseStatus status = LicenseStatus.MISSING;
    /**
     * False means the next read calls load; data, info and status are valid only while this is
     * true.
     */
    private boolean loaded;

    private LicenseSource(@NotNull Path defaultsDir) {
        this.defaultsDir = defaultsDir;
    }

    @NotNull
    public static LicenseSource create(@NotNull Path defaultsDir, @NotNull AppEnv env) {
        return new LicenseSource(defaultsDir);
    }

    /**
     * An address at a public mail provider counts as private, any other as commercial.
     */
    public static boolean isCommercialEmail(@NotNull String email) {
        final int at = email.lastIndexOf('@');
        return at >= 0 && !FREE_MAIL_DOMAINS.contains(email.substring(at + 1).trim().toLowerCase(Locale.ROOT));
    }

    @Override
    public synchronized void setSettingsDir(@NotNull Path settingsDir) {
        this.settingsDir = settingsDir;
        // The cached licence belongs to the old directory, so the next read reloads from the new
        // one.
        loaded = false;
    }

    @NotNull
    @Override
    public synchronized LicenseStatus getStatus(@Nullable LicenseTier tier, boolean reload) {
        // Without reload, the status cached from the last load is returned.
        if (reload || !loaded) {
            load();
        }
        return status;
    }

    @Nullable
    @Override
    public synchronized byte[] getLicenseData() {
        if (!loaded) {
            load();
        }
        // This is null when no licence file exists, when it is blank or when it cannot be read.
        return data;
    }

    @NotNull
    public synchronized LicenseInfo getLicense() {
        if (!loaded) {
            load();
        }
        return info;
    }

    @NotNull
    public LicenseInfo getLicenseInfo() {
        return getLicense();
    }

    /**
     * The licence and its status, for the log.
     */
    @NotNull
    public String getReviewInfo() {
        // Uses the cached status; it does not force a re-read.
        return getLicense() + " (" + getStatus(null, false) + ")";
    }

    @Override
    public boolean isLicenseFile(@NotNull Path file) {
        // Any regular file is accepted here; only importLicense checks its content.
        return Files.isRegularFile(file);
    }

    /**
     * Takes the licence file over only when it verifies.
     */
    @Override
    public void importLicense(@NotNull Path file) throws IOException, LicenseException {
        store(Files.readAllBytes(file));
    }

    /**
     * Writes the licence to the settings directory after checking it.
     *
     * @throws LicenseException when it does not verify or has ended
     */
    public synchronized void store(@NotNull byte[] licenseData) throws IOException, LicenseException {
        final LicenseInfo checked = verify(licenseData);
        // An end date at or before now counts as ended. Since "yyyy-MM-dd" parses to midnight in
        // the default time zone, a licence ends at the start of its expires day.
        if (checked.getEndDate() != null && !new Date().before(checked.getEndDate())) {
            throw new LicenseException("The license has expired.");
        }
        Files.write(settingsDir.resolve("license"), licenseData);
        // Forces the next read to load and re-verify the file just written.
        loaded = false;
    }

    /**
     * Reads the licence of the settings directory (or, before that is known, of the defaults
     * directory).
     */
    private void load() {
        // Set first and followed by resetting to "no licence", so every early return below leaves
        // a consistent cache.
        loaded = true;
        data = null;
        info = LicenseInfo.NONE;
        status = LicenseStatus.MISSING;
        final Path file = (settingsDir != null ? settingsDir : defaultsDir).resolve("license");
        try {
            // A missing or whitespace-only file stays MISSING, not INVALID.
            if (!Files.isRegularFile(file) || new String(Files.readAllBytes(file), StandardCharsets.UTF_8).isBlank()) {
                return;
            }
            data = Files.readAllBytes(file);
        } catch (IOException e) {
            // A file that exists but cannot be read is INVALID.
            status = LicenseStatus.INVALID;
            return;
        }
        try {
            info = verify(data);
        } catch (LicenseException e) {
            status = LicenseStatus.INVALID;
            return;
        }
        final Date endDate = info.getEndDate();
        // The same rule as in store: ended at or after the end date is EXPIRED.
        status = endDate != null && !new Date().before(endDate) ? LicenseStatus.EXPIRED : LicenseStatus.VALID;
    }

    /**
     * Parses the licence and checks its signature with the vendor's key.
     */
    @NotNull
    static LicenseInfo verify(@NotNull byte[] licenseData) throws LicenseException {
        final String text = new String(licenseData, StandardCharsets.UTF_8);
        final Properties properties = new Properties();
        try {
            properties.load(new StringReader(text));
        } catch (IOException | IllegalArgumentException e) {
            throw new LicenseException("The license could not be read.");
        }
        final String signature = properties.getProperty("signature");
        if (signature == null) {
            throw new LicenseException("The license is not signed.");
        }
        final StringBuilder signed = new StringBuilder();
        // The signed text comes from the raw lines, not the parsed properties. Each line is
        // trimmed and ends with '\n'; blank lines, comments and lines starting exactly with
        // "signature=" are left out. "name=A", "", "signature=X" and "type=professional" give
        // "name=A\ntype=professional\n".
        for (String line : text.split("\\R")) {
            if (!line.isBlank() && !line.startsWith("signature=") && !line.startsWith("#")) {
                signed.append(line.trim()).append('\n');
            }
        }
        try {
            final Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(vendorKey());
            verifier.update(signed.toString().getBytes(StandardCharsets.UTF_8));
            // Malformed Base64 throws IllegalArgumentException, which is caught below and reported
            // as an invalid signature.
            if (!verifier.verify(Base64.getDecoder().decode(signature.trim()))) {
                throw new LicenseException("The license signature is not valid.");
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // This also covers a missing vendor key, because vendorKey reports that as a
            // GeneralSecurityException.
            throw new LicenseException("The license signature is not valid.");
        }
        final String type = properties.getProperty("type");
        // Only these two kinds pass, so an "evaluation" licence never verifies here.
        if (!"professional".equals(type) && !"non-commercial".equals(type)) {
            throw new LicenseException("Unknown license type " + type + ".");
        }
        Date endDate = null;
        // A missing or blank "expires" means the licence has no end.
        final String expires = properties.getProperty("expires", "").trim();
        if (!expires.isEmpty()) {
            try {
                endDate = new SimpleDateFormat("yyyy-MM-dd").parse(expires);
            } catch (ParseException e) {
                throw new LicenseException("The license end date could not be read.");
            }
        }
        return new LicenseInfo(properties.getProperty("name"), properties.getProperty("email"), type, endDate);
    }

    @NotNull
    private static PublicKey vendorKey() throws GeneralSecurityException {
        try (InputStream in = LicenseSource.class.getResourceAsStream(KEY_RESOURCE)) {
            if (in == null) {
                throw new GeneralSecurityException("the vendor's license key is not part of this build");
            }
            // Drops the PEM "-----BEGIN/END ...-----" lines and all whitespace, leaving the Base64
            // X.509 key body.
            final String base64 = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (IOException e) {
            // Read errors are wrapped so that callers see one exception type for every key
            // failure.
            throw new GeneralSecurityException(e);
        }
    }
}
