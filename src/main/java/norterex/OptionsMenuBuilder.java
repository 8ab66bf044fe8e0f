/*
 * Turns each option into a checkable action whose checked mark starts at the option's stored
 * value. Clicking the action writes the negation of the stored value back to the same settings
 * object.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a check item per view option to a popup menu; choosing it flips the option.
 */
public final class OptionsMenuBuilder {
    private final ActionMenu menu;
    private final AnnotateSettings settings;

    public OptionsMenuBuilder(@NotNull ActionMenu menu, @NotNull AnnotateSettings settings) {
        this.menu = menu;
        this.settings = settings;
    }

    public void add(@NotNull List<AnnotateSettings.Option> options) {
        for (AnnotateSettings.Option option : options) {
            LoggingInit action = new LoggingInit(option.getTitle()) {
                @Override
                protected void perform() {
                    // The value is read again at click time rather than taken from the checked
                    // mark. If the option was true when clicked, it is set to false.
                    settings.set(option, !settings.get(option));
                }
            };
            action.setCheckable(true);
            // The mark reflects the value when the menu is built; this class does not update it
            // later.
            action.setChecked(settings.get(option));
            menu.addAction(action);
        }
    }
}
