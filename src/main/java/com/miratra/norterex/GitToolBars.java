package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Toolbar2;
import norterex.ConfigNode;
import norterex.MainMenuFactory;

final class GitToolBars {
    private final Toolbar2 projectToolBar;
    private final Toolbar2 logToolBar;

    public GitToolBars(ConfigNode config) {
        // The first flag passed to fillDefaultToolbar is false for the project bar and true for the
        // log bar. The second flag is false for both.
        this.projectToolBar = Toolbar2.create("projectToolBar-17", "project", config, (bar) -> {
            MainMenuFactory.fillDefaultToolbar(false, false, bar);
        });
        // The key carries its own suffix, distinct from the project bar's "-17".
        this.logToolBar = Toolbar2.create("logToolBar-18.2", "log", config, (bar) -> {
            MainMenuFactory.fillDefaultToolbar(true, false, bar);
        });
    }

    @NotNull
    public Toolbar2 getProjectToolBar() {
        return this.projectToolBar;
    }

    @NotNull
    public Toolbar2 getLogToolBar() {
        return this.logToolBar;
    }
}
