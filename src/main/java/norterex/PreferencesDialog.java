/*
 * Builds a modal tabbed dialog with one tab per panel, in the order of the panel list, and ties
 * each panel to its own section of the settings node. The "avatars" section backs the Gravatar
 * panel and the "compare" section backs the working-tree compare panel. resetEditor copies the
 * stored values into the panels, and saveChanges copies the panels' values back. Those two
 * sections are the only state that the panels and the settings share.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's preferences: a modal dialog with a tab for each options page, filled from the
 * settings of preferences.yml. OK stores the pages' values there (which saves them), Cancel drops
 * them.
 */
public final class PreferencesDialog extends BaseDialog {
    private final AvatarSettings avatarSettings;
    private final CompareSettings compareSettings;
    private final GravatarOptionsPanel gravatarPanel;
    private final CompareWithWorkingTreePanel comparePanel;
    private final List<OptionsPanel> panels;
    private final int selectedPage;

    /**
     * selectedPage: the index of the tab shown first.
     */
    public PreferencesDialog(@NotNull ConfigNode settings, @Nullable AvatarCache avatarCache, int selectedPage, @NotNull UiContext uiContext) {
        super(SWT.NONE, "preferences", "Preferences", null, null, uiContext);
        this.avatarSettings = new AvatarSettings(settings.section("avatars"));
        this.compareSettings = new CompareSettings(settings.section("compare"));
        this.gravatarPanel = new GravatarOptionsPanel(avatarCache);
        this.comparePanel = new CompareWithWorkingTreePanel(CompareSettings.WORKING_TREE, uiContext);
        // The order of this list is the order of the tabs, so a selectedPage of 0 picks the
        // Gravatar tab and 1 picks the compare tab.
        this.panels = List.of(gravatarPanel, comparePanel);
        this.selectedPage = selectedPage;
    }

    @Override
    @NotNull
    protected Control createDialogArea(@NotNull Composite container) {
        final TabFolder folder = new TabFolder(container, SWT.TOP);
        for (OptionsPanel panel : panels) {
            final TabItem item = new TabItem(folder, SWT.NONE);
            item.setText(panel.getTitle());
            item.setControl(panel.createControl(folder));
            // Called after createControl, so the panel's control already exists in the folder when
            // the layout is applied.
            panel.apply(layout);
        }
        folder.setSelection(selectedPage);
        return folder;
    }

    @Override
    protected void resetEditor() {
        gravatarPanel.loadState(avatarSettings);
        comparePanel.load(compareSettings);
    }

    @Override
    protected void saveChanges() {
        gravatarPanel.saveState(avatarSettings);
        comparePanel.save(compareSettings);
    }
}
