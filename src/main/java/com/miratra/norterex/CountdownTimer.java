/*
 * Repeating timer that shows the seconds left on the dialog's Continue button, then enables the
 * button and stops itself once the countdown reaches zero.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Widget;

import norterex.RepeatingTimer;

class CountdownTimer extends RepeatingTimer {
    final long startTime;
    final StartupExpiredDialog owner;

    CountdownTimer(StartupExpiredDialog owner, int timeout, boolean cycled, Widget target, long startTime) {
        super(timeout, cycled, target);
        this.owner = owner;
        this.startTime = startTime;
    }

    @Override
    protected void tick() {
        long duration = System.currentTimeMillis() - this.startTime;
        // Integer division floors the elapsed time: with 30 seconds and 12,400 ms elapsed, 12400 /
        // 1000 = 12, so the label shows 18.
        long seconds = StartupExpiredDialog.countdownSeconds - duration / 1000L;
        if (seconds <= 0L) {
            this.stop();
            this.owner.continueButton.setEnabled(true);
            this.owner.continueButton.setText("Continue");
        } else {
            this.owner.continueButton.setText("Continue (" + seconds + ")");
        }

    }
}
