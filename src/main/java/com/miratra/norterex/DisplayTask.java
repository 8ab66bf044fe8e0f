/*
 * A runnable bound to an SWT Display that, when executed, asks the target for its display job and
 * runs it.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Display;

import norterex.DisplayRunnable;

class DisplayTask extends DisplayRunnable {
    final NorteRexApp target;

    final NorteRexLauncher owner;

    DisplayTask(NorteRexLauncher owner, Display display, NorteRexApp target) {
        super(display);
        this.owner = owner;
        this.target = target;
    }

    @Override
    protected void execute() {
        // The job is fetched at run time, not when the task is created.
        this.target.getDisplayJob().run();
    }
}
