package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The part of a URL page beside its URL field that helps to choose the URL, and then runs the
 * page's task with its choices.
 */
interface UrlChooser {
    @NotNull
    Control createControl(@NotNull Composite parent);

    void apply(@NotNull SubmoduleUrlTask task);
}
