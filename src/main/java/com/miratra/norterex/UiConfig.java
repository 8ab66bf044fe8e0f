/*
 * Loads ui-config.yml from the given directory and splits its root into git, hg and
 * filterConfiguration sections. Each pair of tool bars is built once from its section and the
 * getters hand out those instances; storeToolBar is the write path back into the same sections.
 */
package com.miratra.norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.UiConfigToolBars;
import norterex.Toolbar2;
import norterex.FilterConfiguration;
import norterex.YamlConfigFile;
import norterex.DataAccess;
import norterex.UiConfigFilters;

public final class UiConfig extends YamlConfigFile implements UiConfigToolBars, UiConfigFilters {
    private final GitToolBars gitToolBars;
    private final HgToolBars hgToolBars;
    private final FilterConfiguration filterConfig;

    @NotNull
    public static UiConfig load(@NotNull Path snapshotsDirectory, DataAccess dataAccess, @NotNull Set snapshotDiffPrinters) {
        // The constructor is private, so this is the only way to create an instance, and the file
        // name is fixed.
        return new UiConfig(snapshotsDirectory.resolve("ui-config.yml"), dataAccess, snapshotDiffPrinters);
    }

    /**
     * The first parameter receives the full ui-config.yml path resolved by load, despite its name.
     */
    private UiConfig(Path snapshotsDirectory, DataAccess dataAccess, Set snapshotDiffPrinters) {
        super(snapshotsDirectory, dataAccess, snapshotDiffPrinters);
        // These child names must equal the kind strings given to storeToolBar for stored bars to
        // land where the tool bars are read from.
        this.gitToolBars = new GitToolBars(super.root.getChild("git"));
        this.hgToolBars = new HgToolBars(super.root.getChild("hg"));
        this.filterConfig = new FilterConfiguration(super.root.getChild("filterConfiguration"));
    }

    @Override
    @NotNull
    public Toolbar2 getGitProjectBar() {
        return this.gitToolBars.getProjectToolBar();
    }

    @Override
    @NotNull
    public Toolbar2 getGitLogBar() {
        return this.gitToolBars.getLogToolBar();
    }

    @Override
    @NotNull
    public Toolbar2 getHgProjectBar() {
        return this.hgToolBars.getProjectToolBar();
    }

    @Override
    @NotNull
    public Toolbar2 getHgLogBar() {
        return this.hgToolBars.getLogToolBar();
    }

    /**
     * Stores the tool bar's items under its id in the section of its kind ("git" or "hg"), where
     * the next start reads them.
     */
    public void storeToolBar(@NotNull String kind, @NotNull Toolbar2 toolBar) {
        super.root.getChild(kind).put(toolBar.getId(), toolBar.getItemIds());
    }

    @Override
    @NotNull
    public FilterConfiguration getFilterConfig() {
        return this.filterConfig;
    }
}
