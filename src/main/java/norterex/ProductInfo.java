package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The product's names and addresses, set once by the launcher before anything reads them, and the
 * user's e-mail address as found in the Git or Mercurial configuration.
 */
public final class ProductInfo {
    private static String name = "NorteRex";
    private static String productName = "NorteRex";
    private static String supportAddress;
    private static String salesAddress;
    private static String vendor;
    private static String vendorShort;
    private static volatile String userEmail;

    private ProductInfo() {
    }

    public static void init(@NotNull String name, @NotNull String productName, @NotNull String supportAddress, @NotNull String salesAddress, @NotNull String vendor, @NotNull String vendorShort) {
        ProductInfo.name = name;
        ProductInfo.productName = productName;
        ProductInfo.supportAddress = supportAddress;
        ProductInfo.salesAddress = salesAddress;
        ProductInfo.vendor = vendor;
        ProductInfo.vendorShort = vendorShort;
    }

    @NotNull
    public static String getName() {
        return name;
    }

    @NotNull
    public static String name() {
        return name;
    }

    @NotNull
    public static String getProductName() {
        return productName;
    }

    @Nullable
    public static String getSupportAddress() {
        return supportAddress;
    }

    /**
     * The vendor the product is registered to; null until {@link #init} ran.
     */
    @Nullable
    public static String getRegistration() {
        return vendor;
    }

    @Nullable
    public static String getUserEmail() {
        return userEmail;
    }

    public static void setUserEmail(@Nullable String email) {
        userEmail = email;
    }
}
