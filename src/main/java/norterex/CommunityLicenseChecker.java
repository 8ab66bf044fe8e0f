/*
 * Warns users of a free license when the Git email or the repository's environment does not fit
 * that license, using a dialog on the UI thread. checkLicense chooses the checks from the static
 * communityLicenseChecked flag. When both checks run, a warning from the email check skips the
 * commercial check. Both checks share two static fields: lastWarningTime limits warnings to one
 * per hour, and mismatchWarningShown keeps a second dialog from opening while one is still up.
 */
package norterex;

import java.util.Date;
import java.util.List;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ConfigConstants;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes care of logging certain possible problems and warnings for community license.
 */
public final class CommunityLicenseChecker {

    private static final Date ENFORCEMENT_DATE = DateUtils.create(2019, 5, 1);

    private static final Logger2 uiLog = LogFactory.getLogger("norterex.project.ui");

    private static final String activationServer = Defaults.getString("activation.server", "https://www.vendor.example");
    private static final String activationRequestUrl = activationServer + "/api/requestActivation/norterex";
    private static final String activationUrl = activationServer + "/norterex/activate";
    private static final boolean forceActivation = Defaults.getBoolean("debug.cmode.forceActivation", false);

    /**
     * Process-wide switch that enableLicenseCheck turns on and nothing here turns off; while it is
     * false, checkLicense runs only the commercial-usage check.
     */
    private static boolean communityLicenseChecked = false;

    public static void enableLicenseCheck() {
        communityLicenseChecked = true;
    }

    /**
     * Builds the registration link from a fixed base, adding a locale segment and then a query
     * only for the arguments that are non-null, e.g. both given gives
     * "...register-non-commercial/?name=<encoded>&email=<encoded>", only email gives
     * "...?email=<encoded>", neither gives no "?" at all.
     */
    public static String buildRegisterNonCommercialUrl(@Nullable String name, @Nullable String email) {
        StringBuilder result = new StringBuilder();

        result.append("https://www.vendor.example/");
        if (LocaleInfo.isChina()) {
            result.append("cn/");
        }
        result.append("norterex/register-non-commercial/");

        // An empty string is not null, so it still produces a parameter with an empty value.
        if (name != null || email != null) {
            result.append("?");
        }

        if (name != null) {
            result.append("name=");
            result.append(PathUtils.urlEncode(name));
        }

        if (email != null) {
            // The separator is needed only when a name parameter already precedes the email.
            if (name != null) {
                result.append("&");
            }
            result.append("email=");
            result.append(PathUtils.urlEncode(email));
        }

        return result.toString();
    }

    private final LicenseSource licenseManager;
    private final LicenseTier activationInfo;
    private final ConfigStore configStore;
    private final UpdateSettings profileStore;
    private final Options notificationService;

    /**
     * Shared by both dialogs, so only one license dialog is open at a time; it is set and cleared
     * inside UI runnables and stays set until the open dialog closes.
     */
    private static volatile boolean mismatchWarningShown = false;
    /**
     * Epoch millis of the last warning from either check, so a warning from one check also holds
     * off the other for the next hour.
     */
    private static volatile long lastWarningTime = 0;

    public CommunityLicenseChecker(@NotNull LicenseSource licenseManager,
                                   @NotNull LicenseTier activationInfo,
                                   @NotNull ConfigStore configStore,
                                   @NotNull UpdateSettings profileStore,
                                   @NotNull Options notificationService) {
        this.licenseManager = licenseManager;
        this.activationInfo = activationInfo;
        this.configStore = configStore;
        this.profileStore = profileStore;
        this.notificationService = notificationService;
    }

    public void checkLicense(RepoRoot root) {
        UiContext uiContext = ApplicationThread.current().getUiContext();

        if (!communityLicenseChecked) {
            checkCommercialUsage(root, licenseManager, activationInfo, uiContext);
            return;
        }

        boolean warned = false;
        warned |= checkCommunityLicenseEmail(root, licenseManager, uiContext);
        if (!warned) {
            checkCommercialUsage(root, licenseManager, activationInfo, uiContext);
        }
    }

    /**
     * Returns true when the repository's user.email is not one of the licensed emails, even if the
     * hourly throttle stops the dialog, so checkLicense still skips the commercial check. It
     * returns false with no license email restriction, no config, no user.email, or a match; the
     * match is exact String equality, so letter case must agree.
     */
    private static boolean checkCommunityLicenseEmail(@NotNull RepoRoot root, @NotNull LicenseSource licenseManager, @NotNull UiContext uiContext) {
        LicenseInfo licenseInfo = licenseManager.getLicenseInfo();
        if (!licenseInfo.hasEmailRestriction()) {
            return false;
        }
        List<String> licensedEmails = licenseInfo.getEmails();

        final Config config = root.getConfig();
        if (config == null) {
            return false;
        }

        String configEmail = PathUtils.nullIfEmpty(config.getString(ConfigConstants.CONFIG_USER_SECTION, null, ConfigConstants.CONFIG_KEY_EMAIL));
        if (configEmail == null) {
            return false;
        }
        if (licensedEmails.contains(configEmail)) {
            return false;
        }

        long curMillis = System.currentTimeMillis();
        // warn at most once per hour
        if (curMillis <= lastWarningTime + 3600000L) {
            return true;
        }
        // The time is stored before the dialog is posted, so calls that arrive before the UI
        // runnable runs are already throttled.
        lastWarningTime = curMillis;

        uiLog.info("Detected mismatch between community license and Git email address.");

        // Final copy so the anonymous Runnable can capture it.
        final String email = configEmail;
        ApplicationThread.runOnUi(new Runnable() {
            @Override
            public void run() {
                // This guard runs on the UI thread, so at most one dialog from either check is
                // open at a time.
                if (mismatchWarningShown) {
                    return;
                }
                mismatchWarningShown = true;

                // Read when the runnable runs; a missing user.name gives a link that has only the
                // email parameter.
                String name = config.getString(ConfigConstants.CONFIG_USER_SECTION, null, ConfigConstants.CONFIG_KEY_NAME);

                StringBuilder text = new StringBuilder();
                text.append("Please request a license for your Git email address at [");
                text.append(buildRegisterNonCommercialUrl(name, email));
                text.append(" www.vendor.example].");

                LicenseDialog dialog = new LicenseDialog(67616, DialogIcon.WARNING, "sgLocalLicenseEmailMismatch", "Community License", 30000, "The licensed email does not fit your Git email address.", text.toString(), "Continue", uiContext);
                dialog.show(new NullProgressListener(), Handlers.DEFAULT);
                // Clearing the flag on close lets a later warning, once the hour has passed, open
                // a new dialog.
                dialog.onClose(new ErrorDialogAction() {
                    @Override
                    public void run(int choice) {
                        mismatchWarningShown = false;
                    }
                });
            }
        });

        return true;
    }

    /**
     * Warns only when the license is free, there is no activation, the build is not a restricted
     * debug build, the hour has passed, and the repository's email attribute is classed as
     * commercial. A GitException while reading the attribute ends the check silently.
     */
    private static void checkCommercialUsage(@NotNull RepoRoot root, @NotNull LicenseSource licenseManager,
                                             LicenseTier activationInfo, @NotNull UiContext uiContext) {
        long curMillis = System.currentTimeMillis();
        if (!licenseManager.getLicenseInfo().isFreeLicense()) {
            return;
        }
        if (activationInfo.getActivation() != null) {
            return;
        }
        if (BuildFlags.isRestricted() && AppEnv.getSettings().isDebug()) {
            return;
        }
        // warn at most once per hour
        if (curMillis <= lastWarningTime + 3600000L) {
            return;
        }

        String email = null;
        try {
            email = AttributeReader.of(root.getPath(), root.getFileSystem()).get(AttributeKeys.EMAIL);
        } catch (GitException e) {
            return;
        }

        if (email == null) {
            return;
        }
        if (!LicenseSource.isCommercialEmail(email)) {
            return;
        }

        // Unlike the email check, the timestamp is only updated once it is certain that a warning
        // will be shown.
        lastWarningTime = curMillis;
        uiLog.info("Detected commercial email '" + email + "' for '" + root.getPath() + "'");
        ApplicationThread.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mismatchWarningShown) {
                    return;
                }
                mismatchWarningShown = true;

                StringBuilder text = new StringBuilder();
                text.append(ProductInfo.getName());
                text.append(" is only free for non-commercial use.\n\n");
                text.append("Please contact your administrator who might already have a license file for your company.\n\n");
                text.append("Commercial licenses can be purchased at [https://www.vendor.example/norterex/purchase].");

                ErrorDialog dialog = ErrorDialog.create("sgLocalLicenseCommercialEnvironment", "Commercial Usage", "You seem to use " + ProductInfo.getName() + " in a commercial environment.", text.toString(), true, uiContext);
                dialog.show(new NullProgressListener(), Handlers.DEFAULT);
                dialog.setTimeout(30);

                dialog.onClose(new ErrorDialogAction() {
                    @Override
                    public void run(int choice) {
                        mismatchWarningShown = false;
                    }
                });
            }
        });
    }
}
