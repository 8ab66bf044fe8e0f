package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One item of a Menu2: the key of its action, its text, its accelerators (the first one is shown
 * and bound in the menu) and what a toolbar button of the same key shows.
 */
public final class MenuEntry {
    private final ActionKey key;
    private final String text;
    private final List<Accelerator> accelerators = new ArrayList<>();
    private String icon;
    private String toolbarTitle;
    private String tooltip;

    MenuEntry(@NotNull ActionKey key, @NotNull String text) {
        this.key = key;
        this.text = text;
    }

    @NotNull
    public ActionKey getKey() {
        return key;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @NotNull
    public MenuEntry setAccelerator(int modifiers, int keyCode) {
        return setShortcut(Accelerator.of(modifiers, keyCode));
    }

    /**
     * A second pair of (0, 0) means none.
     */
    @NotNull
    public MenuEntry setAccelerators(int modifiers, int keyCode, int modifiers2, int keyCode2) {
        setAccelerator(modifiers, keyCode);
        if (modifiers2 != 0 || keyCode2 != 0) {
            setAccelerator(modifiers2, keyCode2);
        }
        return this;
    }

    @NotNull
    public MenuEntry setShortcut(@NotNull Accelerator accelerator) {
        accelerators.add(accelerator);
        return this;
    }

    @NotNull
    public List<Accelerator> getAccelerators() {
        return Collections.unmodifiableList(accelerators);
    }

    @NotNull
    public MenuEntry setToolbarInfo(@Nullable String icon, @NotNull String title, @NotNull String tooltip) {
        this.icon = icon;
        this.toolbarTitle = title;
        this.tooltip = tooltip;
        return this;
    }

    @NotNull
    public MenuEntry setIconAndTooltip(@Nullable String icon, @NotNull String tooltip) {
        this.icon = icon;
        this.tooltip = tooltip;
        return this;
    }

    @Nullable
    public String getIcon() {
        return icon;
    }

    /**
     * The toolbar title, or the item text without a trailing ellipsis.
     */
    @NotNull
    public String getToolbarTitle() {
        return toolbarTitle != null ? toolbarTitle : text.replace("...", "").replace("\u2026", "");
    }

    @Nullable
    public String getTooltip() {
        return tooltip;
    }
}
