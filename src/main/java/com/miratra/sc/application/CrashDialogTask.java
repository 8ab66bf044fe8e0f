/*
 * Opens the crash report dialog for CrashLogReporter. It keeps the title, summary, problem lines,
 * help flag and zip path the reporter chose. createDialog adds the support address plus the
 * version, assertion context, error reporter, options and frame taken from the reporter.
 */
package com.miratra.sc.application;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import norterex.AbstractDialog;
import norterex.CrashReportDialog;
import norterex.DialogOpener;
import norterex.ProductInfo;

class CrashDialogTask extends DialogOpener {
    final String title;
    final String message;
    final List problems;
    final boolean showHelp;
    final Path logPath;
    final CrashLogReporter owner;

    CrashDialogTask(CrashLogReporter owner, String title, String message, List problems, boolean showHelp, Path logPath) {
        super();

        this.owner = owner;
        this.title = title;
        this.message = message;
        this.problems = problems;
        this.showHelp = showHelp;
        this.logPath = logPath;
    }

    @Override
    @NotNull
    protected AbstractDialog createDialog() {
        // A new dialog is built on each call, reading the reporter's state at that moment.
        return new CrashReportDialog(
                "scDialogAssertionHandler",
                title,
                message,
                problems,
                showHelp,
                logPath,
                ProductInfo.getSupportAddress(),
                owner.appInfo.version,
                owner.appInfo.assertionContext,
                owner.appInfo.errorReporter,
                owner.appInfo.assertionOptions,
                owner.frame);
    }
}
