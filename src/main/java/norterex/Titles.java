package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Window titles of the views: the view's subject followed by the product name.
 */
public final class Titles {
    private Titles() {
    }

    @NotNull
    public static String make(@NotNull String subject) {
        return subject + " - " + ProductInfo.getProductName();
    }
}
