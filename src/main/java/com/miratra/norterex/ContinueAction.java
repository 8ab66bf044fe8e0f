/*
 * Button action for the expiry dialog: sets the shared continued flag, then closes the dialog with
 * result code 2.
 */
package com.miratra.norterex;

import norterex.LoggingInit;

class ContinueAction extends LoggingInit {
    final StartupExpiredDialog owner;

    ContinueAction(StartupExpiredDialog owner, String text) {
        super(text);
        this.owner = owner;
    }

    @Override
    protected void perform() {
        this.owner.continued[0] = true;
        this.owner.close(2);
    }
}
