/*
 * A named task that, when executed, hands off to the target application's runBackgroundJobs and
 * adds no logic of its own.
 */
package com.miratra.norterex;

import norterex.NamedTask;

class BackgroundTask extends NamedTask {
    final NorteRexApp target;

    final NorteRexLauncher owner;

    BackgroundTask(NorteRexLauncher owner, String name, NorteRexApp target) {
        super(name);
        this.owner = owner;
        this.target = target;
    }

    @Override
    protected void execute() {
        this.target.runBackgroundJobs();
    }
}
