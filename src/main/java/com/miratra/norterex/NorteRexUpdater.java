package com.miratra.norterex;

/**
 * The class the updater process is started with; {@link norterex.UpdaterSetup} records its name
 * for the update check. Installing an update is done by the installer the update brings.
 */
final class NorteRexUpdater {
    private NorteRexUpdater() {
    }
}
