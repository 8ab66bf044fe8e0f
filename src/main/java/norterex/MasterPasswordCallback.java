package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs what waited for the master password once the password store is unlocked.
 */
final class MasterPasswordCallback implements Runnable {
    private final Runnable next;

    MasterPasswordCallback(@NotNull UrlValidator windowManager, @NotNull Runnable next) {
        this.next = next;
    }

    @Override
    public void run() {
        UrlValidator.LOG.info("Password store unlocked");
        next.run();
    }
}
