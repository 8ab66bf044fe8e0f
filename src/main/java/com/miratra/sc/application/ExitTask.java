/*
 * A callback that stops the application thread and then terminates the JVM with status -1. The
 * System.exit call does not return.
 */
package com.miratra.sc.application;

import norterex.ApplicationThread;
import norterex.Callback;

class ExitTask extends Callback {
    final ApplicationInfo appInfo;

    ExitTask(ApplicationInfo appInfo) {
        super();
        this.appInfo = appInfo;
    }

    @Override
    protected void execute() {
        ApplicationThread.shutdown();
        System.exit(-1);
    }
}
