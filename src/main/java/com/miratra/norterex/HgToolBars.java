/*
 * Creates the Mercurial project and log tool bars once from the given config node, each with a
 * fixed id, a kind and a lambda that fills the bar; the getters return these same two instances.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Toolbar2;
import norterex.ConfigNode;
import norterex.MainMenuFactory;

final class HgToolBars {
    private final Toolbar2 projectToolBar;
    private final Toolbar2 logToolBar;

    public HgToolBars(ConfigNode config) {
        this.projectToolBar = Toolbar2.create("projectToolBar", "project", config, (bar) -> {
            MainMenuFactory.fillReviewToolbar(bar);
        });
        // Mercurial bars use their own fill methods, not fillDefaultToolbar.
        this.logToolBar = Toolbar2.create("logToolBar", "log", config, (bar) -> {
            MainMenuFactory.fillLogToolbar(bar);
        });
    }

    @NotNull
    public Toolbar2 getProjectToolBar() {
        return this.projectToolBar;
    }

    public Toolbar2 getLogToolBar() {
        return this.logToolBar;
    }
}
