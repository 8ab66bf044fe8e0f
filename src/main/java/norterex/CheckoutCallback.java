package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Told when a checkout a view started has ended: a failure is shown, and a view that shows the
 * repository is refreshed.
 */
public class CheckoutCallback {
    private final Object view;
    private final UiContext ui;

    public CheckoutCallback(@NotNull Object view, @NotNull UiContext ui) {
        this.view = view;
        this.ui = ui;
    }

    public void done(@Nullable Throwable error) {
        UiThread.asyncExec(() -> {
            if (error != null) {
                ExceptionHandler.handle(error, false, ui);
            }
            if (view instanceof RefreshTarget target) {
                target.refresh(true, Collections.singleton(RefreshScope.ALL), RefreshMode.RESET, null);
            }
        }, this);
    }
}
