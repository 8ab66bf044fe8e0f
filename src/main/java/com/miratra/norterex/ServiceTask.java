/*
 * A named task that, when executed, asks the held startup session to write its settings, passing
 * false.
 */
package com.miratra.norterex;

import norterex.NamedTask;

class ServiceTask extends NamedTask {
    final StartupSession service;
    final NorteRexLauncher owner;

    ServiceTask(NorteRexLauncher owner, String name, StartupSession service) {
        super(name);
        this.owner = owner;
        this.service = service;
    }

    @Override
    protected void execute() {
        service.writeSettings(false);
    }
}
